/*
 * Runs DBActuationAgent on input that a DBAgent matched against the agenttest data, and checks
 * what it broadcasts. actuate builds both agents on one network table, wraps the passed-on input
 * in a Claim, clears the table, and returns the texts of the interaction messages broadcast after
 * that. The tests cover the default process, an unknown process name, and words the agent treats
 * as not interpreted.
 */
package com.miretra.dbExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miretra.TestDatabase;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.messages.InteractionMessage;
import com.miretra.core.nlp.text.ActuationInterface;
import com.miretra.core.nlp.text.Claim;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.coreBase.nlp.text.claim.ClaimBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBActuationAgentTest {
	@BeforeClass
	public static void fill() throws Exception {
		// Reuses DBAgentTest's data, so both test classes run on the same agenttest tables.
		DBAgentTest.fill();
	}

	/**
	 * Matches the words with a DBAgent, then hands an actuation of them, whose claim holds the
	 * input DBAgent passed on, to the actuation agent; returns the texts it broadcast.
	 */
	static List actuate(DBActuationAgent actuationAgent, final String words) throws Exception {
		NetworkTable table = new NetworkTable();
		// Both agents share this table, so the passed-on input and the actuation's interactions
		// are broadcast to the same list.
		table.add(actuationAgent);
		ChainIdentifier chain = new ChainIdentifier("user");
		DBAgent agent = new DBAgent();
		table.add(agent);
		agent.setPropertyValue("DatabaseName", "agenttest");
		agent.setPropertyValue("JDBCDriver", "org.h2.Driver");
		agent.setPropertyValue("DatabaseURL", "jdbc:h2:mem:");
		agent.addTableMatcher("field", new TableMatch("COMPANIES", "NAME", 2, 0));
		agent.start();
		agent.initiateInterpretation(new TextInput(chain, words), null);
		// The claim has to be built before the clear below, because passedOn reads the message
		// list.
		final Claim claim = new Claim(TestDatabase.passedOn(table));
		// Clears the interpretation messages, so the loop below sees only what the actuation
		// broadcast.
		table.getMessages().clear();
		actuationAgent.handleActuation(chain, new ActuationInterface() {
			public ClaimBase getClaim() {
				return claim;
			}

			public String toString() {
				return words;
			}
		});
		List texts = new ArrayList();
		for (Object message : table.getMessages()) {
			// Every message after the clear is taken to be an InteractionMessage.
			texts.add(((InteractionMessage) message).getInteraction().toString());
		}
		return texts;
	}

	@Test
	public void defaultProcessAnswersAfterTheText() throws Exception {
		List texts = actuate(new DBActuationAgent(), "acme corp");
		// The default process broadcasts two interactions: first the words, then the message
		// asking for a subclass.
		assertEquals(2, texts.size());
		assertEquals("acme corp", texts.get(0));
		assertEquals("You need to subclass the default actuation process", texts.get(1));
	}

	@Test
	public void unknownProcessIsReportedAsAnInteraction() throws Exception {
		DBActuationAgent agent = new DBActuationAgent();
		try {
			// The refusal is caught the way Example.host catches it, and the agent is still used.
			agent.setPropertyValue("ActuationProcess", "no.such.Process");
		} catch (ClassNotFoundException expected) {
			// the host reports it and goes on
		}
		List texts = actuate(agent, "acme corp");
		// The second interaction names the class that could not be found.
		assertTrue(texts.get(1).toString().contains("no.such.Process"));
	}

	@Test
	public void uninterpretedInputGivesOneEmptyInteraction() throws Exception {
		// For these exact words the agent broadcasts a single empty interaction, with no process
		// message.
		List texts = actuate(new DBActuationAgent(), "Unable to interpret input");
		assertEquals(1, texts.size());
		assertEquals("", texts.get(0));
	}
}
