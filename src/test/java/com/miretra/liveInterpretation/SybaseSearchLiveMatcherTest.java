/*
 * Exercises SybaseSearchLiveMatcher against the in-process search Hub and an H2 in-memory database
 * named "hubtest". agentFor sets up a matcher through its setters, which imports the table on a
 * thread whose name ends in "Indexer", and it waits for that thread before returning. interpret
 * then broadcasts a sentence and reads the DBToken values left under the "customer" store in the
 * last message on the agent's network table. The class-wide connection keeps the Customers table
 * in place for every test.
 */
package com.miretra.liveInterpretation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.messages.InitiateInterpretationMessage;
import com.miretra.core.nlp.text.AdvancedTextInput;
import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.dbExtensions.DBContent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives a SybaseSearchLiveMatcher the way the host does, through a LiveInterpretationAgent,
 * against the in-process search Hub and an H2 table.
 */
public class SybaseSearchLiveMatcherTest {
	/**
	 * The store name is both the return field the definitions fill and the key interpret reads
	 * back.
	 */
	private static final String STORE = "customer";

	/** Keeps the named in-memory database open for the whole class. */
	private static Connection connection;

	@BeforeClass
	public static void createTable() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, and
		// IGNORECASE=TRUE makes text comparisons case-insensitive; the matcher's data source name
		// repeats these same settings so that it reaches this database.
		connection = DriverManager.getConnection("jdbc:h2:mem:hubtest;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE", "sa", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE Customers (ID INT PRIMARY KEY, NAME VARCHAR(80))");
			// Two rows share "Jane" and two share "Doe", so only a match on both words singles out
			// Jane Doe.
			statement.execute("INSERT INTO Customers VALUES (1, 'Jane Doe'), (2, 'Jane Smith'), (3, 'John Doe')");
		}
	}

	@AfterClass
	public static void closeDatabase() throws Exception {
		connection.close();
	}

	@Test
	public void twoWordValueIsFound() throws Exception {
		assertEquals(Collections.singletonList("Jane Doe"), interpret(agentFor("Customers"), "show me the orders of jane doe"));
	}

	@Test
	public void wordNoDocumentHoldsGivesNone() throws Exception {
		// "jan" is only the start of "Jane", and the test expects no value for it.
		assertEquals(Collections.emptyList(), interpret(agentFor("Customers"), "show me the orders of jan"));
	}

	@Test
	public void badImportQueryLogsTheImportError() throws Exception {
		// System.err is swapped out while the agent is built so the indexer's error message can be
		// read, and the finally block restores it even if agentFor throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		LiveInterpretationAgent agent;
		try {
			agent = agentFor("Missing");
		} finally {
			System.setErr(err);
		}
		// H2 turns the unquoted name Missing into MISSING. The captured log is passed as the
		// failure message so a mismatch shows what was written.
		assertTrue(log.toString(), log.toString().contains("There was an error indexing the document store: Table \"MISSING\" not found"));
		// After the import has failed, the agent is expected to find nothing rather than throw.
		assertEquals(Collections.emptyList(), interpret(agent, "show me the orders of jane doe"));
	}

	@Test
	public void settingNullTwiceDoesNotThrow() throws Exception {
		SybaseSearchLiveMatcher matcher = new SybaseSearchLiveMatcher();
		// Each setter is called with null twice in a row; the test passes as long as no exception
		// is thrown.
		for (int i = 0; i < 2; i++) {
			matcher.setTableName(null);
			matcher.setDatabaseURL(null);
		}
	}

	/**
	 * An agent with one matcher on the NAME column of the table, set up as the host sets its
	 * properties, once the matcher's indexer thread has finished.
	 */
	private static LiveInterpretationAgent agentFor(String table) throws Exception {
		LiveInterpretationAgent agent = new LiveInterpretationAgent();
		LiveInterpretationDefintionStore definitions = new LiveInterpretationDefintionStore();
		definitions.addSearchField("NAME");
		definitions.addReturnFieldDefinition("NAME", STORE);
		SybaseSearchLiveMatcher matcher = new SybaseSearchLiveMatcher();
		// The name combines a fixed prefix with the table name, so agents built for different
		// tables get differently named matchers.
		matcher.setMatcherName("Customers" + table);
		matcher.setLiveInterpretationDefintionStore(definitions);
		matcher.setTableName(table);
		matcher.setDataSourceName("hubtest;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE");
		matcher.setJDBCDriver("org.h2.Driver");
		matcher.setDatabaseURL("jdbc:h2:mem:");
		matcher.setUserName("sa");
		matcher.setUserPassword("");
		List matchers = new ArrayList();
		matchers.add(matcher);
		agent.setMatchers(matchers);
		// The join waits for each live thread whose name ends in "Indexer" to finish, so the table
		// has been imported before interpret runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().endsWith("Indexer")) thread.join();
		}
		return agent;
	}

	/** The values the agent found for the store in the input it broadcast. */
	private static List interpret(LiveInterpretationAgent agent, String text) {
		agent.initiateInterpretation(new TextInput(new ChainIdentifier("test"), text), null);
		List messages = agent.getNetworkTable().getMessages();
		// The last message on the network table is taken to be the InitiateInterpretationMessage
		// the agent broadcast, carrying the AdvancedTextInput with the DBContent.
		AdvancedTextInput input = (AdvancedTextInput) ((InitiateInterpretationMessage) messages.get(messages.size() - 1)).getInput();
		Vector found = (Vector) ((DBContent) input.getAuxiliaryData(DBContent.class)).get(STORE);
		List values = new ArrayList();
		// the first element is the matcher that owns the store
		for (int i = 1; i < found.size(); i++) {
			values.add(((DBToken) found.get(i)).getValue());
		}
		return values;
	}
}
