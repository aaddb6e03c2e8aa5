/*
 * Writes five cities' weather and generated JPEG photos into a temporary folder, and serves them
 * from a local HTTP server. Java's HTTP proxy settings point at that server, so the sketch's web
 * requests are answered from the folder. Each test starts the sketch on its own thread with
 * PApplet.runSketch, polls its fields until a condition holds, and then checks fields and drawn
 * pixels. Every test has to call startSketch, because the After method uses sketch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;

/** Runs the sketch as main starts it, against the web services stand-in with data made here. */
public class CiudadesColombiaTest {
	File data;
	HttpServer standIn;
	ciudadesColombia sketch;

	@Before
	public void startStandIn() throws Exception {
		data = Files.createTempDirectory("ciudades").toFile();
		Files.write(new File(data, "weather.txt").toPath(), Arrays.asList("368148,Bogota,14", "368149,Cali,25",
				"368150,Medellin,22", "368152,Bucaramanga,23", "368153,Cartagena,29"));
		// Port 0 lets the system pick a free port, which the next two lines read back.
		standIn = WebServicesStandIn.start(0, data);
		// With these properties set, each plain-http request the JVM makes goes to the local
		// server, whatever host its URL names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + standIn.getAddress().getPort());
	}

	@After
	public void stop() {
		sketch.noLoop();
		sketch.frame.dispose();
		standIn.stop(0);
	}

	@Test
	public void showsBogotaAndItsTemperatureWithNoPhotos() throws Exception {
		startSketch();
		waitFor(() -> sketch.frameCount >= 3);
		assertEquals(1280, sketch.width);
		assertEquals(600, sketch.height);
		assertEquals("Bogota", sketch.xmlLocation[0].getString("city"));
		assertEquals("14", sketch.xmlTemp[0].getString("temp"));
		assertEquals(0, sketch.xmlImagenes.length);
		// Counts pure-white pixels, so more than 30 means something white was drawn.
		assertTrue(pixels(rgb -> (rgb & 0xFFFFFF) == 0xFFFFFF) > 30);
	}

	@Test
	public void drawsTheCitysPhotosTakenToday() throws Exception {
		photo("bogota", "101_aa", System.currentTimeMillis());
		photo("bogota", "102_bb", System.currentTimeMillis());
		// Three days old, so the min_taken_date filter (start of today) leaves it out of the
		// search.
		photo("bogota", "103_cc", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		// A directory named like a photo is listed by the search, but the image route sees no file
		// and answers 404.
		new File(data, "photos/bogota/104_dd.jpg").mkdirs(); // listed, but its download fails (404)
		startSketch();
		// Three photos are listed: 101, 102 and 104, in name order.
		waitFor(() -> sketch.photoIndex == 3);
		// Each photo is 200×150 = 30000 solid red pixels, and JPEG compression still keeps most of
		// them above red 150 and below green 50.
		assertTrue(pixels(rgb -> new Color(rgb).getRed() > 150 && new Color(rgb).getGreen() < 50) > 10000);
		assertEquals(3, sketch.xmlImagenes.length);
		assertEquals("101", sketch.xmlImagenes[0].getString("id"));
		assertEquals("102", sketch.xmlImagenes[1].getString("id"));
	}

	@Test
	public void upOrRightMovesToTheNextCityAndOtherKeysDoNot() throws Exception {
		photo("cali", "201_dd", System.currentTimeMillis());
		startSketch();
		press(PConstants.RIGHT);
		assertEquals("Cali", sketch.xmlLocation[0].getString("city"));
		assertEquals("25", sketch.xmlTemp[0].getString("temp"));
		assertEquals("201", sketch.xmlImagenes[0].getString("id"));
		assertEquals(1, sketch.photoIndex);
		press(PConstants.LEFT);
		// LEFT leaves the city index at 1.
		assertEquals(1, sketch.ciudad);
		press(PConstants.UP, PConstants.UP, PConstants.UP);
		assertEquals("Cartagena", sketch.xmlLocation[0].getString("city"));
		// After Cartagena, the fifth city, UP wraps back to Bogota.
		press(PConstants.UP);
		assertEquals("Bogota", sketch.xmlLocation[0].getString("city"));
	}

	/** Posts a press of each key as AWT does, and waits for the frames that handle them. */
	void press(int... keyCodes) throws InterruptedException {
		// Waits for a first frame, so the events are handled after setup.
		waitFor(() -> sketch.frameCount >= 1);
		for (int keyCode : keyCodes) {
			// Arrow keys come with the CODED key char and the arrow in keyCode, as AWT sends them.
			sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, (char) PConstants.CODED, keyCode));
		}
		int frame = sketch.frameCount;
		// Three frames give the sketch time to handle every posted key.
		waitFor(() -> sketch.frameCount >= frame + 3);
	}

	void photo(String tag, String name, long taken) throws Exception {
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.RED);
		graphics.fillRect(0, 0, 200, 150);
		File file = new File(data, "photos/" + tag + "/" + name + ".jpg");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		// The search filters on this modification time as the date the photo was taken.
		file.setLastModified(taken);
	}

	void startSketch() {
		sketch = new ciudadesColombia();
		PApplet.runSketch(new String[] { "ciudadesColombia" }, sketch);
	}

	void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 200 × 50 ms = 10 s, and the assert below then fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Stops the drawing and counts the window's pixels that match. */
	int pixels(IntPredicate match) throws InterruptedException {
		sketch.noLoop();
		// Gives the frame in progress time to finish before the pixels are read.
		Thread.sleep(300);
		sketch.loadPixels();
		return (int) Arrays.stream(sketch.pixels).filter(match).count();
	}
}
