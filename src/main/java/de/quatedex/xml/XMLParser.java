package de.quatedex.xml;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches an XML document and runs it through an XMLHandler.
 */
public class XMLParser
{
	/**
	 * A failed fetch or parse is only printed; the handler then keeps what it had collected.
	 */
	public void handleXML(XMLHandler handler, String url)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
