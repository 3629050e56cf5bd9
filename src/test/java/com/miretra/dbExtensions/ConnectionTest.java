/*
 * Checks that each connection kind reaches H2 in-memory test data filled before the tests. Both
 * driver-based connections open conntest by name, and the pool opens pool. Unknown pool names and
 * URL forms the driver refuses give null or false rather than a connection.
 */
package com.miretra.dbExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miretra.TestDatabase;
import com.miretra.sql.SqlActuationAgent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.jdbc.odbc.JdbcOdbcDriver;

public class ConnectionTest {
	@BeforeClass
	public static void fill() throws Exception {
		// Two separate databases, so a pool read can only succeed by reaching its own pool data.
		TestDatabase.create("conntest", "CREATE TABLE PEOPLE (NAME VARCHAR(20))", "INSERT INTO PEOPLE VALUES ('Ann')");
		TestDatabase.create("pool", "CREATE TABLE POOL_PEOPLE (NAME VARCHAR(20))", "INSERT INTO POOL_PEOPLE VALUES ('Bob')");
	}

	private static String first(Statement statement, String sql) throws Exception {
		ResultSet rs = statement.executeQuery(sql);
		// Fails the test when the query returns no row.
		assertTrue(rs.next());
		return rs.getString(1);
	}

	@Test
	public void driverConnectionsReadTheFilledDatabase() throws Exception {
		DBConnection[] connections = {new ODBCConnection("conntest"), new JNetDirectConnection("conntest")};
		for (DBConnection c : connections) {
			// The connection's toString is the failure message, naming which kind did not open.
			assertTrue(c.toString(), c.open());
			assertEquals("Ann", first(c.getStatement(), "SELECT NAME FROM PEOPLE"));
			c.close();
		}
	}

	@Test
	public void poolReadsItsDatabase() throws Exception {
		// try-with-resources gives the pooled connection back even when the assertion fails.
		try (Connection c = DataSourceLocator.getInstance().openConnection("pool")) {
			assertEquals("Bob", first(c.createStatement(), "SELECT NAME FROM POOL_PEOPLE"));
		}
		assertNull(DataSourceLocator.getInstance().openConnection("nopool"));
	}

	@Test
	public void otherUrlFormIsRefused() throws Exception {
		// The driver refuses an H2 URL: acceptsURL is false and connect returns null.
		assertFalse(new JdbcOdbcDriver().acceptsURL("jdbc:h2:mem:conntest"));
		assertNull(new JdbcOdbcDriver().connect("jdbc:h2:mem:conntest", null));
		DBConnection mysql = new DBConnection("conntest", "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:mysql://localhost/", "", "");
		// A DBConnection on that driver with a URL form it does not accept reports false from open
		// instead of throwing.
		assertFalse(mysql.open());
	}

	@Test
	public void agentOnDefaultDriverReachesDataSource() throws Exception {
		// Only DataSourceName is set, so the query goes through the agent's default driver and URL
		// to conntest.
		SqlActuationAgent agent = new SqlActuationAgent();
		agent.setPropertyValue("DataSourceName", "conntest");
		ResultSet rs = agent.performQuery("SELECT NAME FROM PEOPLE").getResultSet();
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString(1));
	}
}
