import java.util.Calendar;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.xml.XMLElement;

/**
 * Cycles through five Colombian cities, showing the current temperature from Yahoo weather and
 * recent Flickr photos tagged with the city name.
 */
public class ciudadesColombia extends PApplet {

	//Ciudades a consultar
	String   CALI				= "http://weather.yahooapis.com/forecastrss?w=368149&u=c";
	String   BOGOTA				= "http://weather.yahooapis.com/forecastrss?w=368148&u=c";
	String   MEDELLIN			= "http://weather.yahooapis.com/forecastrss?w=368150&u=c";
	String   BUCARAMANGA		= "http://weather.yahooapis.com/forecastrss?w=368152&u=c";
	String   CARTAGENA			= "http://weather.yahooapis.com/forecastrss?w=368153&u=c";
	
	//Arreglo con las ciudades
	String[] ciudades			= new String[5];
	
	//XML donde se almacena la respuesta de Weather Yahoo!
	XMLElement xmlCiudad;
	
	//URL actual del XML
	String currentUrl;
	
	//URL de Flickr
	String urlFlickr;
	
	//XML de Flickr
	XMLElement xmlFlickr;
	//Arreglo donde se almacenan las imagenes
	XMLElement[] xmlImagenes; 
	
	int photoIndex;
	
	//Arreglo donde se almacena el nombre de la ciudad
	XMLElement[] xmlLocation;
	//Arreglo donde se almacena la temperatura actual
	XMLElement[] xmlTemp;
	
	
	//Indice dentro del arreglo de ciudades
	int ciudad;
	
	//Fuente para el texto
	PFont  fuente;
	
	//Tamaño del texto
	int    tam;
	
	//Fecha Actual
	String fechaActual;
	
	//Variables de Flickr
	String APIKEY;
	String SECRET;

	public void setup() {
		photoIndex = 0;
		//Inicializamos la fecha
		Calendar hoy = Calendar.getInstance();
		int dia = hoy.get(Calendar.DAY_OF_MONTH);
		int mes = hoy.get(Calendar.MONTH) + 1; //Como comienza desde 0, 0 es Enero, 1 Febrero...
		int year = hoy.get(Calendar.YEAR);
		
		if (mes < 10) {
			//Si es menor que 10, se le agrega un 0 para que quede 09, 08...a diferencia de un 10,
			//que si tiene 2 dígitos
			fechaActual = "0" + mes + "%2F" + dia + "%2F" + year;
		} else {
			// Only the month gets a leading zero; the day does not, so March 5 of 2024 becomes
			// "03%2F5%2F2024", where %2F is an encoded slash.
			fechaActual = mes + "%2F" + dia + "%2F" + year;
		}
		
		//Flickr
		APIKEY = "YOUR_FLICKR_API_KEY";
		SECRET = "YOUR_FLICKR_SECRET";
		
		//Comenzamos por Bogota
		ciudad = 0;
		background(0);
		size(1280, 600);
		
		//Almacenamos las ciudades en un arreglo
		ciudades[0] = BOGOTA;
		// The order here sets the cycle order of the arrow keys, which starts at index 0 and wraps
		// after index 4.
		ciudades[1] = CALI;
		ciudades[2] = MEDELLIN;
		ciudades[3] = BUCARAMANGA;
		ciudades[4] = CARTAGENA;
		
		currentUrl  = ciudades[ciudad];
		
		//Primera llamada a Weather Yahoo!
		xmlCiudad = new XMLElement(this, currentUrl);
		
		//Obtenemos los datos necesarios de la ciudad
		xmlLocation = xmlCiudad.getChildren("channel/yweather:location");
		xmlTemp     = xmlCiudad.getChildren("channel/item/yweather:condition");
		//Obtenemos la ciudad actual
		String city = xmlLocation[0].getString("city");
		
		//Primera llamada a Flickr, buscamos las imagenes de esa ciudad
		urlFlickr = "http://api.flickr.com/services/rest/?method=flickr.photos.getRecent&api_key=" + APIKEY + 
					"&tags=" + city.toLowerCase() + "&min_taken_date=" + fechaActual + "&sort=relevance&per_page=10000&format=rest";
		
		xmlFlickr = new XMLElement(this, urlFlickr);
		xmlImagenes = xmlFlickr.getChildren("photos/photo");
		
		//Cargamos la fuente
		fuente = loadFont("fuente1.vlw");
		
		//Comenzamos dibujando
		smooth();
		// The low frame rate limits the paced photo downloads and the fade to four steps per
		// second.
		frameRate(4);
		
	}

	public void draw() {
		//Degradado de color
		fill(0,0,0,100);
		// A semi-transparent black rectangle over the whole window makes earlier photos and text
		// fade out a little on every frame instead of being erased.
		rect( 0,0, width, height );
		
		//Actualizamos la ciudad y temperatura
		String city = xmlLocation[0].getString("city");
		String temp = xmlTemp[0].getString("temp");
		
		//Tamaño aleatorio de la fuente
		float tam = random(20f, 60f);
		textFont(fuente, tam);
		fill(255);
		float xPos=100f;
		float yPos=100f;
		
		// Each frame draws at most one photo and advances the index; once every result has been
		// shown, the frame only redraws the fading overlay and the text.
		if(photoIndex<xmlImagenes.length){
			String farm   = xmlImagenes[photoIndex].getString("farm");
			String server = xmlImagenes[photoIndex].getString("server");
			String secret = xmlImagenes[photoIndex].getString("secret");
			String id     = xmlImagenes[photoIndex].getString("id");
			String title  = xmlImagenes[photoIndex].getString("title");
			
			//Url de la imagen con informacion de Flickr
			PImage imagenFlickr = loadImage("http://farm"+farm+".staticflickr.com/"+server+"/"+id+"_"+secret+".jpg");
			//Posicion de una imagen
			imageMode(CENTER);
			
			if(imagenFlickr != null){
				//Mitad del WIDTH y HEIGHT de la imagen
				int width_li  = imagenFlickr.width/2;
				int height_li = imagenFlickr.height/2;
				
				// With imageMode(CENTER) the centre is picked between half the image size and the
				// window size minus half, so an image smaller than the window stays fully visible.
				image(imagenFlickr, random(width_li, width-width_li), random(height_li,height-height_li));
			}
			photoIndex++;
		}
		
		text(city, xPos, yPos);
		// The second line is drawn one font size lower so it does not overlap the city name.
		text(temp+"ºC", xPos, yPos+tam);
		
	}
	public void keyPressed() {
		//Si se presiona la tecla Flecha Arriba o Flecha Derecha, cambia la ciudad
		if(key == CODED && (keyCode == UP || keyCode == RIGHT)) {
			background(0);
			//Si ya esta en la ciudad 5, vuelve a la 1
			if(ciudad == 4) {
				ciudad = 0;
			} else {
				ciudad++;
			}
			//Cargamos de nuevo la correspondiente ciudad
			currentUrl = ciudades[ciudad];
			//Llamada a Weather Yahoo!
			xmlCiudad  = new XMLElement(this,currentUrl);
			//Obtenemos los datos necesarios de la ciudad
			xmlLocation = xmlCiudad.getChildren("channel/yweather:location");
			xmlTemp     = xmlCiudad.getChildren("channel/item/yweather:condition");
			//Obtenemos la ciudad actual
			String city = xmlLocation[0].getString("city");
			
			//Llamada a Flickr, buscamos las imagenes de esa ciudad
			urlFlickr = "http://api.flickr.com/services/rest/?method=flickr.photos.getRecent&api_key=" + APIKEY + 
					"&tags=" + city.toLowerCase() + "&min_taken_date=" + fechaActual + "&sort=relevance&per_page=10000&format=rest";
			
			//Se imprime la URL sin la clave de la API
			println(urlFlickr.replace(APIKEY, "***"));
			xmlFlickr = new XMLElement(this, urlFlickr);
			xmlImagenes = xmlFlickr.getChildren("photos/photo");
			// The index is reset so the photo list of the new city is shown from the start.
			photoIndex=0;
		}
	}
	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#DFDFDF", "ciudadesColombia" });
	}
}
