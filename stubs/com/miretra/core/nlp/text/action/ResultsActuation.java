// Stand-in for the host platform's results actuation: the results of one command, per object.
package com.miretra.core.nlp.text.action;

import java.util.Vector;

public class ResultsActuation extends XmlActuation {
	protected Vector objectResults = new Vector();

	public ResultsActuation() {
		super("results");
	}

	/** @param command the tag of the command these are the results of */
	public void setCommand(String command) {
		setAttribute("command", command);
	}

	public void addObjectResults(ObjectResultsActuation results) {
		objectResults.add(results);
	}

	@Override
	protected void appendChildren(StringBuffer buf) {
		for (int i = 0; i < objectResults.size(); i++)
			buf.append(objectResults.get(i));
	}
}
