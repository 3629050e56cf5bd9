// Stand-in for the host platform's interaction that shows a text.
package com.miretra.core.io;

public class DisplayInteraction extends Interaction {
	protected String text;
	protected Context context;

	public DisplayInteraction(String text) {
		this.text = text;
	}

	public DisplayInteraction(String text, Context context) {
		this(text);
		this.context = context;
	}

	public String toString() {
		return text;
	}
}
