/*
 * Checks how StaticLiveInterpretationDataStore takes return field definitions as rows of three
 * strings (field, store and comma-separated values) and how its per-store cache keeps values. The
 * tests expect names and values to be trimmed, empty values dropped, rows without three non-null
 * entries skipped, and each store's cache to keep only its newest values up to the maximum size.
 */
package com.miretra.liveInterpretation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class StaticLiveInterpretationDataStoreTest {
	/**
	 * JUnit builds a new test instance for each method, so each test starts from an empty store.
	 */
	private final StaticLiveInterpretationDataStore store = new StaticLiveInterpretationDataStore();

	/**
	 * Raw Vectors are used because the definitions are passed as a Vector of row Vectors.
	 */
	private static Vector row(String... values) {
		return new Vector(Arrays.asList(values));
	}

	private static Vector rows(Vector... rows) {
		return new Vector(Arrays.asList(rows));
	}

	@Test
	public void definitionsComeBackWithTheirValues() {
		store.setReturnFieldDefinitions(rows(row("Name", "Company", "Acme,Initech"), row("City", "Town", "")));
		assertEquals(rows(row("Name", "Company", "Acme,Initech"), row("City", "Town", "")), store.returnFieldDefinitions());
	}

	@Test
	public void paddedNamesKeepTheirValues() {
		// " Acme ,, Initech" is expected to become "Acme,Initech": each piece is trimmed and the
		// empty one between the commas is dropped.
		store.setReturnFieldDefinitions(rows(row(" Name ", " Company ", " Acme ,, Initech")));
		assertEquals(rows(row("Name", "Company", "Acme,Initech")), store.returnFieldDefinitions());
	}

	@Test
	public void malformedEntriesAreSkipped() {
		// The first row has only two entries and the second a null store, so only the City row
		// remains.
		store.setReturnFieldDefinitions(rows(row("Name", "Company"), row("Name", null, "Acme"), row("City", "Town", "Rome")));
		assertEquals(rows(row("City", "Town", "Rome")), store.returnFieldDefinitions());
	}

	@Test
	public void cacheDropsOldestValues() {
		store.setMaximumCacheSize(2);
		// With a maximum of 2, "a,b,c" keeps the last two, "b,c". Adding "d" drops "b" and gives
		// "c,d", while "Town" starts its own cache.
		store.setReturnFieldDefinitions(rows(row("Name", "Company", "a,b,c")));
		assertEquals("b,c", store.getCacheData("Company").getDataString());
		store.addData("Company", "d");
		store.addData("Town", "Rome");
		assertEquals("c,d", store.getCacheData("Company").getDataString());
		assertEquals("Rome", store.getCacheData("Town").getDataString());
	}
}
