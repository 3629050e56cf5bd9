// Stand-in for the host platform's command actuation: a command (its tag) over entities, with its results.
package com.miretra.core.nlp.text.action;

import java.util.Vector;

public class CommandActuation extends XmlActuation {
	protected Vector entityActuations = new Vector();
	/** Set by InterpretationActuation.setResults; printed after the entities. */
	ResultsActuation results;

	public CommandActuation() {
	}

	public CommandActuation(String tag) {
		super(tag);
	}

	/** @return the entities of this command (the live Vector) */
	public Vector getEntityActuations() {
		return entityActuations;
	}

	public void addEntityActuation(EntityActuation entity) {
		entityActuations.add(entity);
	}

	@Override
	protected void appendChildren(StringBuffer buf) {
		for (int i = 0; i < entityActuations.size(); i++)
			buf.append(entityActuations.get(i));
		if (results != null)
			buf.append(results);
	}
}
