// Stand-in for Processing 1.x's processing.xml.XMLElement, which Processing core 2.2.1 no longer has:
// only the members the sketch calls, handing the work on to core 2.2.1's processing.data.XML.
package processing.xml;

import processing.core.PApplet;
import processing.data.XML;

public class XMLElement {
	XML xml;

	XMLElement(XML xml) {
		this.xml = xml;
	}

	public XMLElement(PApplet parent, String url) {
		this(parent.loadXML(url));
	}

	public XMLElement[] getChildren(String path) {
		XML[] children = xml.getChildren(path);
		XMLElement[] elements = new XMLElement[children.length];
		for (int i = 0; i < children.length; i++) {
			elements[i] = new XMLElement(children[i]);
		}
		return elements;
	}

	public String getString(String name) {
		return xml.getString(name);
	}
}
