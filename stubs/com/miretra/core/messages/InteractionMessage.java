// Stand-in for the host platform's message that hands an interaction to the user.
package com.miretra.core.messages;

import com.miretra.core.io.Interaction;

public class InteractionMessage {
	protected Interaction interaction;

	public InteractionMessage(Interaction interaction) {
		this.interaction = interaction;
	}

	public Interaction getInteraction() {
		return interaction;
	}
}
