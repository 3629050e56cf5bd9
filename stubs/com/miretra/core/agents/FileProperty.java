// Stand-in for the host platform's file property: a file name set on an agent or matcher.
package com.miretra.core.agents;

public class FileProperty {
	protected String source = "";

	public FileProperty() {
	}

	public FileProperty(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public boolean equals(Object o) {
		return o instanceof FileProperty && source.equals(((FileProperty) o).getSource());
	}

	public int hashCode() {
		return source.hashCode();
	}
}
