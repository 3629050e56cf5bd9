// Stand-in for the host platform's text template property.
package com.miretra.templates;

public class StringTemplateProperty {
	protected String value;

	public StringTemplateProperty(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
