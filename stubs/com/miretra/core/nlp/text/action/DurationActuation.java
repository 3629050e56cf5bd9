// Stand-in for the host platform's duration actuation: a length of time, compared in SQL as hours.
package com.miretra.core.nlp.text.action;

import java.math.BigDecimal;

public class DurationActuation extends EntityActuation {
	protected double hours;

	public DurationActuation(double hours) {
		this.hours = hours;
	}

	/** @return the hours as a plain number without trailing zeros, e.g. "2" or "1.5" */
	public String totalHours() {
		return BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString();
	}
}
