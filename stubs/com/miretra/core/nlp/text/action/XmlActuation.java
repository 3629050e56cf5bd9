// Stand-in for the host platform's XML actuation: a tag with attributes, text and CDATA that prints itself as XML.
package com.miretra.core.nlp.text.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlActuation {
	/** Marks an agent or actuation that stands for a database object (a table). */
	public static final Attribute OBJECT_TYPE_ATTRIBUTE = new Attribute("type", "object");
	/** Asks for matching of complete words. */
	public static final Attribute WORD_MATCH_TYPE = new Attribute("match", "word");

	protected String tag;
	protected Text text;
	protected List cData = new ArrayList();
	protected Map attributes = new LinkedHashMap();

	public XmlActuation() {
	}

	public XmlActuation(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Text getText() {
		return text;
	}

	public void setText(String value) {
		text = value == null ? null : new Text(value);
	}

	public void addCData(String data) {
		cData.add(data);
	}

	/** @return the attribute of that name, or null */
	public Attribute getAttribute(String name) {
		return (Attribute) attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, new Attribute(name, value));
	}

	/**
	 * Prints as <code>&lt;tag a="v"&gt;text&lt;![CDATA[...]]&gt;children&lt;/tag&gt;</code>;
	 * an element with no content closes itself. A missing tag prints as "actuation".
	 */
	@Override
	public String toString() {
		String name = tag == null || tag.length() == 0 ? "actuation" : tag;
		StringBuffer buf = new StringBuffer("<").append(name);
		for (Iterator it = attributes.values().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			buf.append(' ').append(a.getName()).append("=\"").append(escape(a.getValue())).append('"');
		}
		StringBuffer content = new StringBuffer();
		if (text != null)
			content.append(escape(text.getValue()));
		for (Iterator it = cData.iterator(); it.hasNext();) {
			content.append("<![CDATA[").append(String.valueOf(it.next()).replace("]]>", "]]]]><![CDATA[>"))
					.append("]]>");
		}
		appendChildren(content);
		if (content.length() == 0)
			return buf.append("/>").toString();
		return buf.append('>').append(content).append("</").append(name).append('>').toString();
	}

	/** Subclasses append their nested actuations here. */
	protected void appendChildren(StringBuffer buf) {
	}

	/** Escapes &amp;, &lt;, &gt; and quotes for XML; null gives an empty string. */
	static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
