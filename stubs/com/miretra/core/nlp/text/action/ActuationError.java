// Stand-in for the host platform's actuation error: a Throwable that is logged with its message.
package com.miretra.core.nlp.text.action;

public class ActuationError extends Exception {
	public ActuationError(String message) {
		super(message);
	}
}
