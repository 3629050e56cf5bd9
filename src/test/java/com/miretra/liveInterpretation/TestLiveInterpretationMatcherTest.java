package com.miretra.liveInterpretation;

import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.found;
import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.values;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * The test matcher with its fixed definitions: "Adam" into the store FirstName, "Cheyer" into
 * LastName.
 */
public class TestLiveInterpretationMatcherTest {
	@Test
	public void fixedNamesInSentenceFillTheirStores() {
		assertEquals("[adam (exact)]", found(new TestLiveInterpretationMatcher(), "FirstName", "call adam cheyer"));
		assertEquals("[cheyer (exact)]", found(new TestLiveInterpretationMatcher(), "LastName", "call adam cheyer"));
	}

	@Test
	public void suggestionsOfStoreStartWithPrefix() {
		TestLiveInterpretationMatcher matcher = new TestLiveInterpretationMatcher();
		assertEquals(List.of("Adam"), values(matcher.performQuery("AD", "FirstName", 2, 10), "FirstName"));
		assertEquals(List.of(), values(matcher.performQuery("ch", "FirstName", 2, 10), "FirstName"));
	}
}
