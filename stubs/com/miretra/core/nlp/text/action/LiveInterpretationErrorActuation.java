// Stand-in for the host platform's live interpretation error: a Throwable that is logged with its message.
package com.miretra.core.nlp.text.action;

public class LiveInterpretationErrorActuation extends Exception {
	public LiveInterpretationErrorActuation(String message) {
		super(message);
	}
}
