/*
 * Checks what DBAgent passes on when matching text against H2 test data. match sets up a started
 * agent with one matcher under the key field, hands it a TextInput, and returns the DBContent
 * found on the passed-on input; found drops element 0, which holds the matcher. The tests cover
 * multi-word and symbol-joined values, index matchers, the table limit, empty input, and an agent
 * that cannot connect.
 */
package com.miretra.dbExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miretra.TestDatabase;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.messages.InitiateInterpretationMessage;
import com.miretra.core.nlp.text.AdvancedTextInput;
import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.TextInput;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBAgentTest {
	@BeforeClass
	public static void fill() throws Exception {
		// DROP ALL OBJECTS clears the database first, because the same fill also runs from
		// DBActuationAgentTest in the same JVM. Two company names start with Acme, which the limit
		// test depends on.
		TestDatabase.create("agenttest", "DROP ALL OBJECTS",
			"CREATE TABLE COMPANIES(ID INT PRIMARY KEY, NAME VARCHAR, CITY VARCHAR)",
			"CREATE TABLE ORDERS(ID INT PRIMARY KEY, COMPANY_ID INT, PRODUCT VARCHAR)",
			"INSERT INTO COMPANIES VALUES (1, 'Acme Corp', 'Boston'), (2, 'Acme Tools', 'Denver'), (3, 'Zenith', 'Austin')",
			"INSERT INTO ORDERS VALUES (10, 1, 'Widget Pro'), (11, 2, 'X-100')");
	}

	/**
	 * Runs a DBAgent with the matcher registered under "field" on the text, as the host does.
	 */
	static DBContent match(TableMatchBase matcher, String text) throws Exception {
		DBAgent agent = new DBAgent();
		// The agent is given a network table so its broadcast has somewhere to go, and passedOn
		// reads it back.
		new NetworkTable().add(agent);
		agent.setPropertyValue("DatabaseName", "agenttest");
		agent.setPropertyValue("JDBCDriver", "org.h2.Driver");
		agent.setPropertyValue("DatabaseURL", "jdbc:h2:mem:");
		agent.addTableMatcher("field", matcher);
		agent.start();
		ChainIdentifier chain = new ChainIdentifier("user");
		agent.initiateInterpretation(new TextInput(chain, text), null);
		AdvancedTextInput passed = TestDatabase.passedOn(agent.getNetworkTable());
		// The same DBContent object is both on the chain under DB_CONTENT_PROPERTY and on the
		// passed-on input.
		assertSame(chain.get(DBAgent.DB_CONTENT_PROPERTY), passed.getAuxiliaryData(DBContent.class));
		return (DBContent) passed.getAuxiliaryData(DBContent.class);
	}

	static Vector found(DBContent content) {
		Vector matches = (Vector) content.get("field");
		// Element 0 of each field's vector is its matcher, so the copy holds only the DBTokens.
		return new Vector(matches.subList(1, matches.size()));
	}

	@Test
	public void findsMultiWordValueAndAttachesContent() throws Exception {
		// Only Acme Corp is found, as an exact match, even though the value sits inside a longer
		// sentence; the content also keeps the full input text.
		DBContent content = match(new TableMatch("COMPANIES", "NAME", 2, 0), "orders of acme corp please");
		Vector found = found(content);
		assertEquals(1, found.size());
		DBToken token = (DBToken) found.get(0);
		assertEquals("Acme Corp", token.getValue());
		assertTrue(token.isExactMatch());
		assertEquals("orders of acme corp please", content.getInput());
	}

	@Test
	public void indexMatchersGiveTheIndexAndMemoryMatchIgnoresCase() throws Exception {
		// "pro" matches Widget Pro only in part, so the token is not exact, and its index is 10,
		// the ORDERS.ID of that row.
		DBIndexToken indexed = (DBIndexToken) found(match(new TableIndexMatch("ORDERS", "PRODUCT", "ORDERS", "ID", 0, 0), "pro")).get(0);
		assertEquals(10, indexed.getTokenIndex());
		assertFalse(indexed.isExactMatch());

		// The lowercase "widget pro" inside a sentence still finds exactly one row, again with
		// index 10.
		Vector memory = found(match(new TableIndexMemoryMatch("ORDERS", "PRODUCT", "ORDERS", "ID", 1, 0), "a widget pro"));
		assertEquals(1, memory.size());
		assertEquals(10, ((DBIndexToken) memory.get(0)).getTokenIndex());
	}

	@Test
	public void wordsJoinedBySymbolsAreSearchedAsOne() throws Exception {
		// The hyphenated "x-100" is searched as one value and finds the X-100 row.
		Vector found = found(match(new TableMatch("ORDERS", "PRODUCT", 1, 0), "ship x-100 today"));
		assertEquals(1, found.size());
		assertEquals("X-100", ((DBToken) found.get(0)).getValue());
	}

	@Test
	public void tableLimitKeepsAtMostTheLimit() throws Exception {
		// Without the limit "acme" finds both Acme rows; with tableMatchMaxLimit 1 and
		// useTableLimit true, TableMatchBase.match trims the results to one.
		assertEquals(2, found(match(new TableMatch("COMPANIES", "NAME", 2, 0), "acme")).size());
		assertEquals(1, found(match(new TableMatch("COMPANIES", "NAME", 2, 0, 1, true, false), "acme")).size());
	}

	@Test
	public void emptyInputAttachesOnlyTheMatchers() throws Exception {
		// Empty text still attaches the field's vector, holding only its matcher.
		assertTrue(found(match(new TableMatch("COMPANIES", "NAME", 2, 0), "")).isEmpty());
	}

	@Test
	public void withoutConnectionTheInputPassesUnchanged() throws Exception {
		DBAgent agent = new DBAgent();
		// With a driver class that cannot be loaded, the agent passes the very same input object
		// on unchanged.
		agent.setPropertyValue("JDBCDriver", "no.such.Driver");
		agent.start();
		TextInput input = new TextInput(new ChainIdentifier("user"), "acme corp");
		agent.initiateInterpretation(input, null);
		assertSame(input, ((InitiateInterpretationMessage) agent.getNetworkTable().getMessages().get(0)).getInput());
	}
}
