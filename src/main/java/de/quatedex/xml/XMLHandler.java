package de.quatedex.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the registered elements found inside an item element
 * while inside the start element.
 */
public class XMLHandler extends DefaultHandler
{
	private String m_startElement = null;
	private String m_itemElement = null;
	private boolean m_validMainTag = false;
	private boolean m_validItemTag = false;
	private Boolean m_currentElement = false;
	private String m_currentValue = null;
	private List<String> m_elementList = new ArrayList<String>();
	private List<String> m_valueList = new ArrayList<String>();
	
	public XMLHandler(String startElement, String itemElement)
	{
		m_startElement = startElement;
		m_itemElement = itemElement;
	}
	
	public void addElement(String elementName)
	{
		m_elementList.add(elementName);
	}
	
	public List<String> getValueList()
	{
		// The returned list is the live list that parsing fills.
		return m_valueList;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		m_currentElement = true;
		m_currentValue = "";
		
		// Tag names match case-insensitively on the qualified name.
		if (qName.equalsIgnoreCase(m_startElement))
		{
			m_validMainTag = true;
		}
		if (qName.equalsIgnoreCase(m_itemElement))
		{
			m_validItemTag = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		m_currentElement = false;
		
		// The value is recorded before the flags are cleared, so closing the item or start element
		// itself can still be recorded when registered. A name registered twice adds its value
		// twice.
		if (m_validMainTag && m_validItemTag && m_elementList.size() > 0)
		{
			Iterator<String> i = m_elementList.iterator();
			while(i.hasNext())
			{
				if (qName.equalsIgnoreCase(i.next()))
				{
					// An element without text records an empty string.
					m_valueList.add(m_currentValue);
				}
			}
		}
		if (qName.equalsIgnoreCase(m_startElement))
        {
			m_validMainTag = false;
        }
		if (qName.equalsIgnoreCase(m_itemElement))
        {
			m_validItemTag = false;
        }
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (m_currentElement)
		{
			// Text split across several calls, e.g. around an escaped character, is joined.
			m_currentValue += new String(ch, start, length);
		}
		else
		{
			m_currentValue = "";
		}
	}
}
