/*
 * Checks table creation and file loading against an ODBC data source named "loadtest". Each test
 * opens the shared connection, creates a table, loads tab-separated text through a temporary file,
 * reads the rows back with plain SQL, and then closes the connection. The load helper always names
 * NAME as the column for initializeDBTable, so the duplicate checks in the second test rest on
 * that column.
 */
package com.miretra.dbExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.Test;

public class DBUtilitiesTest {
	/**
	 * JUnit builds a new instance for each test method, so every test opens and closes its own
	 * ODBCConnection.
	 */
	private final DBConnection dbc = new ODBCConnection("loadtest");

	/**
	 * Writes the text to a temporary file deleted when the JVM exits and returns the row count
	 * initializeDBTable reports for it.
	 */
	private int load(String table, String text) throws Exception {
		File file = File.createTempFile("load", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return DBUtilities.initializeDBTable(dbc, table, "NAME", file.getPath());
	}

	@Test
	public void fileFillsNewTable() throws Exception {
		assertTrue(dbc.open());
		assertTrue(DBUtilities.createDBTable(dbc, "COLORS", new String[] {"NAME", "CODE"}, new String[] {"VARCHAR(20)", "INT"}));
		// The line starting with # is not counted, so the three tab-separated rows give 3.
		assertEquals(3, load("COLORS", "# name, then code\nred\t1\ngreen\t2\nblue\t3\n"));
		ResultSet rs = dbc.getStatement().executeQuery("SELECT NAME, CODE FROM COLORS ORDER BY CODE");
		assertTrue(rs.next());
		assertEquals("red", rs.getString(1));
		// Rows are ordered by CODE, so the last row is blue with code 3.
		assertTrue(rs.last());
		assertEquals(3, rs.getInt(2));
		dbc.close();
	}

	@Test
	public void onlyRowsWithNewFirstValueAreInserted() throws Exception {
		assertTrue(dbc.open());
		assertTrue(DBUtilities.createDBTable(dbc, "SHAPES", new String[] {"NAME", "SIDES"}, new String[] {"VARCHAR(20)", "INT"}));
		assertEquals(2, load("SHAPES", "square\t4\ntriangle\t3\n"));
		assertEquals(1, load("SHAPES", "SQUARE\t9\npentagon\t5\n"));
		assertEquals(0, load("SHAPES", "# no rows\n"));
		ResultSet rs = dbc.getStatement().executeQuery("SELECT SIDES FROM SHAPES WHERE NAME = 'square'");
		assertTrue(rs.next());
		assertEquals(4, rs.getInt(1));
		// A table that does not exist is expected to give a count of 0 rather than an exception.
		assertEquals(0, load("NO_TABLE", "x\n"));
		dbc.close();
	}

	@Test
	public void columnTypeMismatchOrBadSqlGivesFalse() {
		assertTrue(dbc.open());
		// Two column names with only one type are expected to give false, as is an unknown SQL
		// type on the next line.
		assertFalse(DBUtilities.createDBTable(dbc, "MISMATCH", new String[] {"A", "B"}, new String[] {"INT"}));
		assertFalse(DBUtilities.createDBTable(dbc, "BADTYPE", new String[] {"A"}, new String[] {"NO SUCH TYPE"}));
		dbc.close();
	}
}
