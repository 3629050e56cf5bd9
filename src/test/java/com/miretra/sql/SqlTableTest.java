/*
 * Builds SqlTableMetaData from an XML Table element that maps paths to columns. It then checks the
 * WHERE fragments an SqlTable builds for actuations, date range bounds, the XML round trip,
 * aliases and equality. read resets the static alias counter before each test, so the first table
 * always gets alias C1 and the expected strings do not depend on test order.
 */
package com.miretra.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.miretra.core.nlp.text.action.DateActuation;
import com.miretra.core.nlp.text.action.XmlActuation;

import java.io.StringReader;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

public class SqlTableTest {
	private SqlTableMetaData meta;
	private SqlTable table;

	@Before
	public void read() throws Exception {
		// The path "c/full" maps to two columns through the comma-separated name FIRST,LAST.
		// "c/seen" turns quoting off, and "c/orders" names Orders joined through CID and ID.
		meta = new SqlTableMetaData(new SAXBuilder().build(new StringReader("<Table name='Customers' primaryKey='ID'>"
				+ "<Column name='NAME' path='c/name'/><Column name='FIRST,LAST' path='c/full'/>"
				+ "<Column name='SEEN' path='c/seen' useQuotes='false'/>"
				+ "<JoinedTable name='Orders' path='c/orders'><JoinClause foreignColumn='CID' joinColumn='ID'/></JoinedTable>"
				+ "</Table>")).getRootElement());
		// The alias counter is static, so without this reset the Customers alias would depend on
		// how many tables earlier tests created.
		SqlTable.resetTableAliasNumber();
		table = new SqlTable(meta, "c");
	}

	private static XmlActuation text(String text) {
		XmlActuation xa = new XmlActuation("name");
		xa.setText(text);
		return xa;
	}

	@Test
	public void pathGivesClauseOnItsColumns() {
		assertEquals("C1.NAME = 'Jane'", table.getWhereClause(text("Jane"), "c/name", 1, false).toString());
		// A path with two columns gives one equality test per column, joined with OR.
		assertEquals("C1.FIRST = 'Jane' OR C1.LAST = 'Jane'", table.getWhereClause(text("Jane"), "c/full", 1, false).toString());
		assertEquals("Orders", meta.getJoinMetaData("c/orders").getTableName());
	}

	@Test
	public void unknownPathOrEmptyTextGivesNone() {
		// An unknown path or empty text gives null rather than an empty clause.
		assertNull(table.getWhereClause(text("Jane"), "c/age", 1, false));
		assertNull(table.getWhereClause(text(""), "c/name", 1, false));
	}

	@Test
	public void wholeWordContainsGivesEveryWordForm() {
		XmlActuation xa = text("Jane");
		// With the word-match attribute, the clause covers the value alone and the word in the
		// middle, at the start and at the end of the column text.
		xa.setAttribute(XmlActuation.WORD_MATCH_TYPE.getName(), XmlActuation.WORD_MATCH_TYPE.getValue());
		assertEquals("C1.NAME = 'Jane' OR C1.NAME LIKE '% Jane %' OR C1.NAME LIKE 'Jane %' OR C1.NAME LIKE '% Jane'",
				table.getWhereClause(xa, "c/name", 7, false).toString());
	}

	@Test
	public void dateRangeGivesBothBounds() {
		// The range runs from the epoch to one day later (86400000 ms = 24 hours). Both bounds are
		// written as JDBC timestamp escapes, and a range with no end gives only the lower bound.
		DateActuation range = new DateActuation(null, new Date(0), new Date(86400000L));
		String from = "{ts '" + range.getStartDateTime(DateActuation.TIMESTAMP_FORMAT) + "'}";
		String to = "{ts '" + range.getEndDateTime(DateActuation.TIMESTAMP_FORMAT) + "'}";
		assertEquals("C1.SEEN >= " + from + " AND\nC1.SEEN <= " + to, table.handleSpecialCases(range, "c/seen", 1, false).toString());
		assertEquals("C1.SEEN >= " + from, table.handleSpecialCases(new DateActuation(null, new Date(0), null), "c/seen", 1, false).toString());
	}

	@Test
	public void tableReadFromXmlIsWrittenBack() {
		// Writing the metadata to an element and reading it back is expected to keep the name,
		// column order, quoting flag and join columns.
		SqlTableMetaData back = new SqlTableMetaData(SqlTableMetaData.toElement(meta));
		assertEquals("Customers", back.getName());
		assertEquals("LAST", back.getColumnNames("c/full")[1]);
		assertEquals(false, back.useQuotes("c/seen"));
		assertEquals("CID", back.getJoinMetaData("c/orders").getForeignColumn());
	}

	@Test
	public void tablesOfOneInitialGetTheirOwnAlias() {
		// Cities shares the initial C with Customers but is expected to get a different alias.
		SqlTable cities = new SqlTable(new SqlTableMetaData("Cities", null, null, null), "c/city");
		assertNotEquals(table.getAlias(), cities.getAlias());
	}

	@Test
	public void tablesOfEqualMetadataAreOneInAHashSet() throws Exception {
		// The other table has a different path and no columns, yet the set holds one entry, so the
		// test expects equality and hashing to ignore both.
		SqlTable other = new SqlTable(new SqlTableMetaData(new SAXBuilder().build(new StringReader("<Table name='Customers' primaryKey='ID'/>")).getRootElement()), "d");
		assertEquals(1, new HashSet<>(List.of(table, other)).size());
	}
}
