// Stand-in for the host platform's XML attribute of an actuation: a name and a value.
package com.miretra.core.nlp.text.action;

import java.util.Objects;

public class Attribute {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** Equal when both name and value are equal. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Attribute))
			return false;
		Attribute a = (Attribute) o;
		return Objects.equals(name, a.name) && Objects.equals(value, a.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
