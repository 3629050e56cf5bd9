/*
 * Builds a fresh Lucene index for each test from the COMPANIES table of a new H2 database, then
 * runs a LuceneLiveInterpretationMatcher or SnowballLiveInterpretationMatcher over it through the
 * shared found and values helpers. The matcher helper indexes NAME with the given analyzer and
 * KIND unanalyzed, so filters compare KIND as one whole term. The analyzer used for indexing is
 * chosen to suit the matcher, with a SnowballAnalyzer for the stemming test. Values come back
 * lowercased from the index.
 */
package com.miretra.liveInterpretation;

import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.found;
import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.values;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Lucene matcher and its stemming Snowball kind over an index of COMPANIES.NAME that the
 * test builds; Acme Trading and Acme Tools are of kind "trade" and "tools".
 */
public class LuceneLiveInterpretationMatcherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The matcher over a fresh index of the column, analyzed with the analyzer. */
	private <M extends LuceneLiveInterpretationMatcher> M matcher(M matcher, Analyzer analyzer) throws Exception {
		// A new folder for each call keeps indexes apart, and its name makes the database name
		// unique, so each index is read from a freshly filled table.
		File dir = folder.newFolder();
		// The true argument creates a new index in the folder, and UNLIMITED keeps every term of a
		// field.
		IndexWriter writer = new IndexWriter(FSDirectory.getDirectory(dir), analyzer, true, IndexWriter.MaxFieldLength.UNLIMITED);
		// Try-with-resources closes the result set and the connection before the writer is closed.
		try (Connection db = LiveDatabaseMatcherTest.companies("lucenetest" + dir.getName());
				ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM COMPANIES")) {
			while (rs.next()) {
				Document doc = new Document();
				doc.add(new Field("NAME", rs.getString(1), Field.Store.YES, Field.Index.ANALYZED));
				// Names ending in "Tools" get kind "tools" and all others "trade": only Acme Tools
				// is "tools". NOT_ANALYZED stores the kind as one term, so a filter value must
				// match it exactly.
				doc.add(new Field("KIND", rs.getString(1).endsWith("Tools") ? "tools" : "trade", Field.Store.NO, Field.Index.NOT_ANALYZED));
				writer.addDocument(doc);
			}
		}
		// Closing the writer flushes the added documents to the folder before the matcher is
		// pointed at it.
		writer.close();
		matcher.setLiveInterpretationDefintionStore(LiveDatabaseMatcherTest.companyStore());
		matcher.setIndexDirectory(dir.getAbsolutePath());
		return matcher;
	}

	private LuceneLiveInterpretationMatcher lucene() throws Exception {
		return matcher(new LuceneLiveInterpretationMatcher(), new StandardAnalyzer());
	}

	/**
	 * Builds a filter that limits searches on NAME to documents whose KIND term equals the value.
	 */
	private static LuceneLiveInterpretationMatcher.FilterInfo kind(String value) {
		LuceneLiveInterpretationMatcher.FilterInfo filter = new LuceneLiveInterpretationMatcher.FilterInfo();
		filter.setSearchField("NAME");
		filter.setFilter("KIND");
		filter.setValue(value);
		return filter;
	}

	@Test
	public void twoWordNameInSentenceIsFoundExactly() throws Exception {
		assertEquals("[acme trading (exact)]", found(lucene(), "Company", LiveDatabaseMatcherTest.SENTENCE));
	}

	@Test
	public void suggestionsStartWithPrefixInLowerCase() throws Exception {
		LuceneLiveInterpretationMatcher matcher = lucene();
		// "Acme" in capitals still finds both Acme names, and they come back in lower case.
		assertEquals(List.of("acme tools", "acme trading"), values(matcher.performQuery("Acme", "NAME", 2, 10), "NAME"));
		// words before the last one must match whole
		assertEquals(List.of("acme trading"), values(matcher.performQuery("acme tr", "NAME", 2, 10), "NAME"));
	}

	@Test
	public void suggestionsStopAtMaxMatchNum() throws Exception {
		// Two documents start with "acme", but a maximum of 1 leaves one result.
		assertEquals(1, lucene().performQuery("acme", "NAME", 2, 1).size());
	}

	@Test
	public void newFilterListDropsEarlierFilters() throws Exception {
		LuceneLiveInterpretationMatcher matcher = lucene();
		// A mutable list holding only the "tools" filter leaves Acme Tools alone. Setting an empty
		// list afterwards brings both back, so setFilters is expected to replace the earlier list,
		// not add to it.
		matcher.setFilters(new ArrayList<>(List.of(kind("tools"))));
		assertEquals(List.of("acme tools"), values(matcher.performQuery("acme", "NAME", 2, 10), "NAME"));
		matcher.setFilters(new ArrayList<>());
		assertEquals(List.of("acme tools", "acme trading"), values(matcher.performQuery("acme", "NAME", 2, 10), "NAME"));
	}

	@Test
	public void snowballFindsValueWhoseStemsTheWordsShare() throws Exception {
		SnowballLiveInterpretationMatcher matcher = matcher(new SnowballLiveInterpretationMatcher(), new SnowballAnalyzer("English"));
		// With substring matching, "trading partners" is expected to reach "Trade Partner" because
		// the stems of both words match the indexed stems.
		matcher.setMatchType(LiveInterpretationMatcher.SUBSTRING_MATCH);
		assertEquals("[trade partner]", found(matcher, "Company", "show trading partners"));
	}

	@Test
	public void snowballWithoutStemmerForLanguageSearchesUnstemmed() throws Exception {
		SnowballLiveInterpretationMatcher matcher = matcher(new SnowballLiveInterpretationMatcher(), new StandardAnalyzer());
		// No stemmer exists for this language name, so the test expects an unstemmed search over
		// an index built with StandardAnalyzer to find the exact name as usual.
		matcher.setLanguage("Klingon");
		assertEquals("[acme trading (exact)]", found(matcher, "Company", LiveDatabaseMatcherTest.SENTENCE));
	}
}
