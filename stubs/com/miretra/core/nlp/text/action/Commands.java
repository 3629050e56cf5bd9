// Stand-in for the host platform's list of commands of an interpretation.
package com.miretra.core.nlp.text.action;

import java.util.Vector;

public class Commands {
	private final Vector commandActuations = new Vector();

	/** @return the CommandActuations (the live Vector) */
	public Vector getCommandActuations() {
		return commandActuations;
	}
}
