// Stand-in for the host platform's message that reports the result of an interaction.
package com.miretra.core.messages;

import com.miretra.core.io.Interaction;
import com.miretra.core.nlp.text.Input;

public class InteractionResultMessage extends InteractionMessage {
	protected Input input;

	public InteractionResultMessage(Input input, Interaction interaction) {
		super(interaction);
		this.input = input;
	}
}
