/*
 * Runs TestLiveInterpretationMatcher, whose definitions are fixed, through the shared found and
 * values helpers and through an agent subclass. The last test forces a second input into
 * handleMatch while the first is still inside getDBMatches. It then checks that the first input's
 * DBContent ends up holding only its own token.
 */
package com.miretra.liveInterpretation;

import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.found;
import static com.miretra.liveInterpretation.LiveDatabaseMatcherTest.values;
import static org.junit.Assert.assertEquals;

import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.nlp.text.Input;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.dbExtensions.DBContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * The test matcher with its fixed definitions: "Adam" into the store FirstName, "Cheyer" into
 * LastName.
 */
public class TestLiveInterpretationMatcherTest {
	@Test
	public void fixedNamesInSentenceFillTheirStores() {
		// Each store receives only its own name from the same sentence, lowercased and marked
		// "(exact)".
		assertEquals("[adam (exact)]", found(new TestLiveInterpretationMatcher(), "FirstName", "call adam cheyer"));
		assertEquals("[cheyer (exact)]", found(new TestLiveInterpretationMatcher(), "LastName", "call adam cheyer"));
	}

	@Test
	public void suggestionsOfStoreStartWithPrefix() {
		TestLiveInterpretationMatcher matcher = new TestLiveInterpretationMatcher();
		// "AD" finds "Adam" whatever its case. "ch" finds nothing in FirstName because Cheyer is
		// defined only for LastName.
		assertEquals(List.of("Adam"), values(matcher.performQuery("AD", "FirstName", 2, 10), "FirstName"));
		assertEquals(List.of(), values(matcher.performQuery("ch", "FirstName", 2, 10), "FirstName"));
	}

	@Test
	public void inputArrivingDuringMatchKeepsItsOwnTokens() throws Exception {
		// A one-element array lets the anonymous class record the thread it starts and lets the
		// test join it later.
		Thread[] second = new Thread[1];
		LiveInterpretationAgent agent = new LiveInterpretationAgent() {
			@Override
			protected synchronized void getDBMatches(HashMap content, Input input, Map matcherInfo) {
				if (second[0] == null) {
					// another input comes in before this one is matched
					second[0] = new Thread(() -> handleMatch(new TextInput(new ChainIdentifier("other"), "call cheyer"), getContent(null)));
					second[0].start();
					// The loop spins until the second thread has ended or is waiting for a monitor
					// lock, so its input is already in flight before the first is matched.
					while (second[0].isAlive() && second[0].getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
				}
				super.getDBMatches(content, input, matcherInfo);
			}
		};
		agent.setMatchers(new ArrayList(List.of(new TestLiveInterpretationMatcher())));
		// The content is created before matching and kept, so it can be inspected after both
		// threads have finished.
		DBContent content = agent.getContent(null);
		agent.handleMatch(new TextInput(new ChainIdentifier("user"), "call adam"), content);
		// Waiting for the second thread means any token it wrongly placed in this content would
		// already be there when checked.
		second[0].join();
		Vector found = (Vector) content.get("FirstName");
		// Element 0 is the matcher itself, so the rest must be exactly the one token from "call
		// adam".
		assertEquals("[adam (exact)]", found.subList(1, found.size()).toString());
	}
}
