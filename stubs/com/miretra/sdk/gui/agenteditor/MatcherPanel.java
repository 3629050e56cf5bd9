// Stand-in for the host platform's matcher editor: the name of the definition store property.
package com.miretra.sdk.gui.agenteditor;

public class MatcherPanel {
	public static final String DEFINITION_STORE = "LiveInterpretationDefintionStore";
}
