// Stand-in for the web services the sketch calls, which can't be reached here: the Yahoo weather
// feed (/forecastrss), Flickr's search (/services/rest/) and Flickr's photos (/{server}/{id}_{secret}.jpg),
// reached through Java's http.proxyHost/http.proxyPort. It answers from a data folder: weather.txt, a
// line a city (WOEID,city,temperature in ºC), and photos/{tag}/{id}_{secret}.jpg, taken when last modified.
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebServicesStandIn {

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).getAddress().getPort());
	}

	static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/forecastrss", exchange -> {
			String woeid = query(exchange).get("w");
			for (String line : Files.readAllLines(new File(data, "weather.txt").toPath())) {
				String[] ciudad = line.split(",");
				if (ciudad[0].equals(woeid)) {
					// Only the location's city and the condition's temp are sent, where the real
					// Yahoo feed also carries units, wind, forecasts and more.
					send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
							+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>"
							+ "<yweather:location city=\"" + ciudad[1] + "\"/>"
							+ "<item><yweather:condition temp=\"" + ciudad[2] + "\"/></item></channel></rss>")
							.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(exchange, 404, new byte[0]);
		});
		server.createContext("/services/rest/", exchange -> {
			Map<String, String> query = query(exchange);
			String tag = query.get("tags");
			long desde = LocalDate.parse(query.get("min_taken_date"), DateTimeFormatter.ofPattern("M/d/yyyy"))
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			File[] fotos = new File(data, "photos/" + tag).listFiles();
			StringBuilder rsp = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp stat=\"ok\"><photos>");
			Arrays.stream(fotos == null ? new File[0] : fotos)
					.filter(foto -> foto.getName().endsWith(".jpg") && foto.lastModified() >= desde)
					.sorted().limit(Integer.parseInt(query.get("per_page"))).forEach(foto -> {
						String[] nombre = foto.getName().replace(".jpg", "").split("_");
						// Title repeats the id, server is the tag and farm is always 1, where
						// Flickr sends the photo's own title, server and farm.
						rsp.append("<photo id=\"" + nombre[0] + "\" secret=\"" + nombre[1] + "\" server=\"" + tag
								+ "\" farm=\"1\" title=\"" + nombre[0] + "\"/>");
					});
			send(exchange, 200, rsp.append("</photos></rsp>").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/", exchange -> {
			File foto = new File(data, "photos" + exchange.getRequestURI().getPath());
			send(exchange, foto.isFile() ? 200 : 404, foto.isFile() ? Files.readAllBytes(foto.toPath()) : new byte[0]);
		});
		server.start();
		return server;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		return query;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
