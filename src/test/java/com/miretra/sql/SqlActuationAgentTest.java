/*
 * Sends interpretation actuations to SqlActuationAgent and checks the SQL and XML results it
 * returns, using an H2 database named "sqltest" with CUSTOMERS and ORDERS. run adds the agent to a
 * network table, sets connection properties with QuoteSQL false, wraps the actuation in a "find"
 * command and returns the first result as text. quoteAgain sets SqlTable's static quoting back to
 * true once the class has run. Expected SQL names each table by an alias built from its initial
 * and a counter, such as C1 or O2.
 */
package com.miretra.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miretra.TestDatabase;
import com.miretra.core.agents.StandardAgent;
import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.nlp.text.action.CommandActuation;
import com.miretra.core.nlp.text.action.EntityActuation;
import com.miretra.core.nlp.text.action.InterpretationActuation;
import com.miretra.core.nlp.text.action.ObjectActuation;
import com.miretra.core.nlp.text.action.SqlTable;
import com.miretra.templates.TemplatizedAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SqlActuationAgentTest {
	/**
	 * JUnit gives each test a new instance, so every test starts with a fresh network table and
	 * agent.
	 */
	private final NetworkTable net = new NetworkTable();
	private final SqlActuationAgent agent = new SqlActuationAgent();

	@BeforeClass
	public static void fill() throws Exception {
		// Jane (ID 1) owns orders 10 and 12 and John (ID 2) owns order 11, which the join tests
		// rely on.
		TestDatabase.create("sqltest", "CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(40))",
				"CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, ITEM VARCHAR(40))",
				"INSERT INTO CUSTOMERS VALUES (1, 'Jane'), (2, 'John')",
				"INSERT INTO ORDERS VALUES (10, 1, 'Lamp'), (11, 2, 'Desk'), (12, 1, 'Desk')");
	}

	@AfterClass
	public static void quoteAgain() {
		SqlTable.setQuoteSQL(Boolean.TRUE);
	}

	private String run(EntityActuation object, String... properties) throws Exception {
		net.add(agent);
		String[] base = {"JDBCDriver", "org.h2.Driver", "DatabaseURL", "jdbc:h2:mem:", "DataSourceName", "sqltest", "QuoteSQL", "false"};
		// The base settings go first and the test's own pairs after, so a test can override one,
		// as JDBCDriver is replaced by a missing class in the last test.
		for (String[] set : new String[][] {base, properties}) {
			for (int i = 0; i < set.length; i += 2) {
				agent.setPropertyValue(set[i], set[i + 1]);
			}
		}
		CommandActuation find = new CommandActuation("find");
		find.addEntityActuation(object);
		InterpretationActuation interpretation = new InterpretationActuation();
		interpretation.addCommand(find);
		// Only the first element of the agent's results is checked.
		return agent.handleActuation(interpretation).get(0).toString();
	}

	private static ObjectActuation object(String tag, String table) {
		ObjectActuation object = new ObjectActuation(tag);
		object.setTableName(table);
		object.setPrimaryKey("ID");
		return object;
	}

	private static EntityActuation entity(String tag, String column, String text) {
		EntityActuation entity = new EntityActuation(tag);
		entity.setColumnName(column);
		entity.setText(text);
		entity.setOperator(1);
		return entity;
	}

	@Test
	public void interpretationGivesSqlAndRows() throws Exception {
		ObjectActuation customer = object("customer", "CUSTOMERS");
		customer.addEntityActuation(entity("name", "NAME", "Jane"));
		String out = run(customer);
		// With quoting off, table and column names appear bare, and the clause is wrapped in two
		// sets of parentheses with line breaks between the parts.
		assertTrue(out, out.contains("SELECT * FROM\nCUSTOMERS C1\nWHERE\n((C1.NAME = 'Jane'))"));
		assertTrue(out, out.contains("<record><value>1</value><value>Jane</value></record>"));
		// The WHERE clause leaves John's row out.
		assertFalse(out, out.contains("John"));
	}

	/** An object of ORDERS with the tag, holding the customer named John, joined by CUSTOMER_ID. */
	private static ObjectActuation ordersOfJohn(String tag) {
		// The nested customer's column name is the ORDERS column that joins to CUSTOMERS' primary
		// key, giving "O1.CUSTOMER_ID = C2.ID".
		ObjectActuation order = object(tag, "ORDERS");
		ObjectActuation customer = object("customer", "CUSTOMERS");
		customer.setColumnName("CUSTOMER_ID");
		customer.addEntityActuation(entity("name", "NAME", "John"));
		order.addEntityActuation(customer);
		return order;
	}

	@Test
	public void nestedObjectJoinsByItsColumn() throws Exception {
		String out = run(ordersOfJohn("order"));
		assertTrue(out, out.contains("O1.CUSTOMER_ID = C2.ID"));
		// The record lists the ORDERS columns (11, 2, Desk) followed by the CUSTOMERS columns (2,
		// John); order 11 is John's only order.
		assertTrue(out, out.contains("<record><value>11</value><value>2</value><value>Desk</value><value>2</value><value>John</value>"));
		assertTrue(out, out.contains("<objectResults object=\"customer\">"));
	}

	@Test
	public void joinedTableColumnsFollowTheirOwnDisplayList() throws Exception {
		// sql.properties shows NAME first for customers reached from a sale
		String out = run(ordersOfJohn("sale"));
		// The tag "sale" changes which display list applies, so the test expects the joined
		// customer column at order 0 and John's name before the order ID.
		assertTrue(out, out.contains("englishName=\"CUSTOMERS\" datatype=\"VARCHAR_IGNORECASE\" foreignKey=\"true\" order=\"0\""));
		assertTrue(out, out.contains("<record><value>John</value><value>11</value>"));
	}

	@Test
	public void moreRowsThanMaxResultsGiveTheMessage() throws Exception {
		// Three orders against a maximum of 2 give two records and the too-many-results message,
		// while a maximum of 3 gives all three without it. The split count minus one is the number
		// of "<record>" tags.
		String out = run(object("order", "ORDERS"), "MaxResults", "2");
		assertEquals(2, out.split("<record>").length - 1);
		assertTrue(out, out.contains("<maximumRecordMsg>Your query found too many results."));
		out = run(object("order", "ORDERS"), "MaxResults", "3");
		assertEquals(3, out.split("<record>").length - 1);
		assertFalse(out, out.contains("maximumRecordMsg"));
	}

	@Test
	public void downChainAgentAddsForeignTable() throws Exception {
		// The order's creator is the orders agent, linked to a templatized customers agent of type
		// object. The expected SQL shows CUSTOMERS added and joined by CUSTOMER_ID even though the
		// actuation names only ORDERS.
		StandardAgent orders = new StandardAgent("orders", "net", "");
		TemplatizedAgent customers = new TemplatizedAgent("customers", "net", "");
		customers.setTemplateProperty("tableName", "CUSTOMERS");
		customers.setTemplateProperty("primaryKey", "ID");
		customers.setTemplateProperty("columnName", "CUSTOMER_ID");
		customers.setPropertyValue("type", "object");
		net.add(orders);
		net.add(customers);
		net.link(orders, customers);
		ObjectActuation order = object("order", "ORDERS");
		order.setCreator(orders.getAddress());
		order.addEntityActuation(entity("item", "ITEM", "Lamp"));
		String out = run(order);
		assertTrue(out, out.contains("FROM\nORDERS O2, CUSTOMERS C1\nWHERE\nO2.CUSTOMER_ID = C1.ID"));
		// Order 10 for a Lamp belongs to Jane (ID 1).
		assertTrue(out, out.contains("<value>Lamp</value><value>1</value><value>Jane</value></record>"));
	}

	@Test
	public void onlyOneUnambiguousObjectIsSearched() throws Exception {
		// An ambiguous object, two find commands, and a bare entity with no object each give no
		// results element.
		ObjectActuation ambiguous = object("customer", "CUSTOMERS");
		ambiguous.setAmbiguous(true);
		assertFalse(run(ambiguous).contains("<results"));
		InterpretationActuation two = new InterpretationActuation();
		two.addCommand(new CommandActuation("find"));
		two.addCommand(new CommandActuation("find"));
		assertFalse(agent.handleActuation(two).get(0).toString().contains("<results"));
		assertFalse(run(entity("name", "NAME", "Jane")).contains("<results"));
	}

	@Test
	public void sqlIsShownWithoutRowsWhenNotExecutedOrUnreachable() throws Exception {
		// With ExecuteSQL false, the SQL appears inside CDATA with no records. With an unloadable
		// driver, the find command returns an empty results element.
		String out = run(object("order", "ORDERS"), "ExecuteSQL", "false");
		assertTrue(out, out.contains("<SQL><![CDATA[SELECT * FROM\nORDERS O1]]></SQL>") && !out.contains("<record>"));
		out = run(object("order", "ORDERS"), "ExecuteSQL", "true", "JDBCDriver", "no.such.Driver");
		assertTrue(out, out.contains("<results command=\"find\"/>"));
	}
}
