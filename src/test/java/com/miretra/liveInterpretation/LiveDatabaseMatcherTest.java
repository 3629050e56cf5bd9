/*
 * Runs a LiveDatabaseMatcher against a COMPANIES table in an H2 in-memory database named
 * "livetest", fed through a LiveInterpretationAgent as the host would feed it. createTable fills
 * the table once for the class. Each test then builds a matcher that reaches the database through
 * its driver, URL prefix and data source name. The found helper sends text through an agent that
 * holds one matcher and reads the DBTokens attached under a store name. The values helper sorts
 * one field of performQuery results. The Lucene and test-matcher tests reuse found, values,
 * companies and companyStore.
 */
package com.miretra.liveInterpretation;

import static org.junit.Assert.assertEquals;

import com.miretra.TestDatabase;
import com.miretra.core.agents.FileProperty;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.dbExtensions.DBContent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A LiveDatabaseMatcher over COMPANIES.NAME of an H2 database, driven through a
 * LiveInterpretationAgent as the host does; also the rules of the matcher base class.
 */
public class LiveDatabaseMatcherTest {
	/**
	 * Two names share the word "Acme", so a prefix search on it returns two values, while "Trade
	 * Partner" and "Blue Sky" share no word with them.
	 */
	static final String[] COMPANIES = {"Acme Trading", "Acme Tools", "Trade Partner", "Blue Sky"};
	/**
	 * The Lucene tests use the same sentence, so both matchers are held to one expected token.
	 */
	static final String SENTENCE = "show me the orders of acme trading";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception {
		// Only the filled table is needed here, so the connection that companies returns is closed
		// at once.
		companies("livetest").close();
	}

	/** The COMPANIES table in the named database. */
	static java.sql.Connection companies(String db) throws Exception {
		// The names are joined into one multi-row VALUES list, giving ('Acme Trading'), ('Acme
		// Tools'), ('Trade Partner'), ('Blue Sky'); a name holding a single quote would break this
		// statement.
		return TestDatabase.create(db, "CREATE TABLE COMPANIES (NAME VARCHAR(80))",
				"INSERT INTO COMPANIES VALUES ('" + String.join("'), ('", COMPANIES) + "')");
	}

	/** Search field NAME, returned as NAME into the store "Company". */
	static LiveInterpretationDefintionStore companyStore() {
		LiveInterpretationDefintionStore store = new LiveInterpretationDefintionStore();
		store.addSearchField("NAME");
		store.addReturnFieldDefinition("NAME", "Company");
		return store;
	}

	/** The DBTokens, sorted, an agent holding only this matcher passes on in the store for the text. */
	static String found(LiveInterpretationMatcher matcher, String store, String text) {
		LiveInterpretationAgent agent = new LiveInterpretationAgent();
		agent.setMatchers(new ArrayList(Collections.singletonList(matcher)));
		agent.initiateInterpretation(new TextInput(new ChainIdentifier("user"), text), null);
		// TestDatabase.passedOn yields the input the agent passed on through its network table,
		// and its DBContent maps each store name to a Vector of results.
		Vector tokens = (Vector) ((DBContent) TestDatabase.passedOn(agent.getNetworkTable()).getAuxiliaryData(DBContent.class)).get(store);
		// Element 0 of the Vector is the matcher itself; only the elements after it are tokens.
		assertEquals(matcher, tokens.get(0));
		List described = new ArrayList();
		for (int i = 1; i < tokens.size(); i++) {
			described.add(tokens.get(i).toString());
		}
		// Sorting makes the string independent of the order in which tokens were added, for
		// example "[acme tools, acme trading]".
		Collections.sort(described);
		return described.toString();
	}

	/** The values, sorted, the results hold under the key. */
	static List values(LiveInterpretationResults results, String key) {
		List values = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			values.add(results.get(i).get(key));
		}
		Collections.sort(values);
		return values;
	}

	private static LiveDatabaseMatcher matcher() {
		LiveDatabaseMatcher matcher = new LiveDatabaseMatcher();
		matcher.setLiveInterpretationDefintionStore(companyStore());
		matcher.setTableName("COMPANIES");
		matcher.setDataSourceName("livetest");
		matcher.setJDBCDriver("org.h2.Driver");
		matcher.setDatabaseURL("jdbc:h2:mem:");
		return matcher;
	}

	@Test
	public void twoWordNameInSentenceIsFoundExactly() {
		assertEquals("[acme trading (exact)]", found(matcher(), "Company", SENTENCE));
	}

	@Test
	public void prefixTypeFindsValuesStartingWithWordExactTypeNone() {
		// Under the default match type, "acme" finds each value starting with it. Under
		// EXACT_MATCH no value equals "acme" alone, so nothing is found.
		assertEquals("[acme tools, acme trading]", found(matcher(), "Company", "show acme"));
		LiveDatabaseMatcher exact = matcher();
		exact.setMatchType(LiveInterpretationMatcher.EXACT_MATCH);
		assertEquals("[]", found(exact, "Company", "show acme"));
	}

	@Test
	public void noiseWordIsNotSearched() throws Exception {
		File noise = folder.newFile("noise.txt");
		// The noise word is padded and capitalised, yet the test expects "acme" to be dropped, so
		// that "acme trading" is no longer found.
		Files.write(noise.toPath(), " Acme \n".getBytes());
		LiveDatabaseMatcher matcher = matcher();
		matcher.setNoiseFile(new FileProperty(noise.getAbsolutePath()));
		assertEquals("[]", found(matcher, "Company", SENTENCE));
	}

	@Test
	public void emptyOrSymbolInputFindsNothing() {
		assertEquals("[]", found(matcher(), "Company", ""));
		assertEquals("[]", found(matcher(), "Company", "?!"));
	}

	@Test
	public void suggestionsStartWithPrefix() {
		// The prefix "aCME" differs in case from the stored names, yet both Acme values come back
		// as stored; the last argument caps the match count, as the Lucene test shows.
		assertEquals(List.of("Acme Tools", "Acme Trading"), values(matcher().performQuery("aCME", "NAME", 2, 10), "NAME"));
	}
}
