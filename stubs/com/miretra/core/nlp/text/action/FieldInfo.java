// Stand-in for the host platform's field description of a result: name, labels, type and display order.
package com.miretra.core.nlp.text.action;

public class FieldInfo implements Comparable<FieldInfo> {
	protected String name;
	protected String englishName;
	protected String text;
	protected String datatype;
	protected boolean foreignKey;
	protected int order;
	protected boolean nullable;

	/** @param order the display order; fields sort by it */
	public FieldInfo(String name, String englishName, String text, String datatype,
			boolean foreignKey, int order, boolean nullable) {
		this.name = name;
		this.englishName = englishName;
		this.text = text;
		this.datatype = datatype;
		this.foreignKey = foreignKey;
		this.order = order;
		this.nullable = nullable;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** Orders by display order. */
	@Override
	public int compareTo(FieldInfo other) {
		return Integer.compare(order, other.order);
	}

	/** Prints as <code>&lt;fieldInfo name=".." ...&gt;text&lt;/fieldInfo&gt;</code>. */
	@Override
	public String toString() {
		return "<fieldInfo name=\"" + XmlActuation.escape(name)
				+ "\" englishName=\"" + XmlActuation.escape(englishName)
				+ "\" datatype=\"" + XmlActuation.escape(datatype)
				+ "\" foreignKey=\"" + foreignKey
				+ "\" order=\"" + order
				+ "\" nullable=\"" + nullable + "\">"
				+ XmlActuation.escape(text) + "</fieldInfo>";
	}
}
