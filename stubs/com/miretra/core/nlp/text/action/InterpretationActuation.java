// Stand-in for the host platform's interpretation actuation: the commands read from one input.
package com.miretra.core.nlp.text.action;

public class InterpretationActuation extends XmlActuation {
	protected Commands commands = new Commands();

	public InterpretationActuation() {
		super("interpretation");
	}

	public Commands getCommands() {
		return commands;
	}

	public void addCommand(CommandActuation command) {
		commands.getCommandActuations().add(command);
	}

	/** Attaches the results to that command, so they print inside it. */
	public void setResults(ResultsActuation results, CommandActuation command) {
		command.results = results;
	}

	@Override
	protected void appendChildren(StringBuffer buf) {
		for (int i = 0; i < commands.getCommandActuations().size(); i++)
			buf.append(commands.getCommandActuations().get(i));
	}
}
