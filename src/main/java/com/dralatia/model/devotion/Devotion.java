/*
 * Parses one daily reading's XML stream into a Devotion with SAX. buildDevotion creates an empty
 * Devotion and an anonymous handler that collects character data into a buffer, which is cleared
 * at each start tag. When a quote element ends, the handler adds a Quote built from the trimmed
 * buffer and the reference attribute of the latest start tag; when a contents element ends, it
 * stores the trimmed buffer. Any exception is logged with the date key, and the devotion is
 * returned as far as it was filled.
 */
package com.dralatia.model.devotion;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One daily reading: its quotes and its contents as HTML. A reading file looks like
 * {@code <devotion><quote reference="John 3:16">text</quote><contents>html</contents></devotion>}.
 */
public class Devotion {
	private final List<Quote> quotes = new ArrayList<>();
	/**
	 * Contents start as "" so a file without a contents element yields an empty string rather than
	 * null.
	 */
	private String contents = "";

	public List<Quote> getQuotes() {
		return quotes;
	}

	public String getContents() {
		return contents;
	}

	/**
	 * A file that cannot be read gives the quotes and contents read up to the error.
	 */
	public static Devotion buildDevotion(InputStream input, String dateKey, Context context) {
		final Devotion devotion = new Devotion();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which endElement compares.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(new DefaultHandler() {
				private final StringBuilder text = new StringBuilder();
				private String reference;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					text.setLength(0);
					// The reference is read at every start tag, so a quote uses the value from the
					// most recent one.
					reference = attributes.getValue("reference");
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if ("quote".equals(localName)) {
						devotion.quotes.add(new Quote(text.toString().trim(), reference));
					} else if ("contents".equals(localName)) {
						devotion.contents = text.toString().trim();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// The parser may deliver one text node in several chunks, so chunks are
					// appended, not assigned.
					text.append(ch, start, length);
				}
			});
			reader.parse(new InputSource(input));
		} catch (Exception e) {
			Log.e("Devotion", "Error reading " + dateKey, e);
		}
		return devotion;
	}
}
