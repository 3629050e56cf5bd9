/*
 * Drives the shop back end's agents from the command line the way the host platform would. main
 * loads the in-memory H2 database from the SQL script, then run sends the first argument to one
 * command method. Each agent is added to the shared static network table and given properties
 * through host, and its input goes out on the shared chain; interpret reads back the last
 * broadcast message, and printStores prints what it carries. The static shop connection must be
 * open before any command runs, and main deletes the temporary Lucene directory kept in index when
 * the run ends.
 */
package com.miretra.example;

import com.miretra.core.agents.*;
import com.miretra.core.kernel.*;
import com.miretra.core.messages.*;
import com.miretra.core.nlp.text.*;
import com.miretra.core.nlp.text.action.*;
import com.miretra.coreBase.nlp.text.claim.ClaimBase;
import com.miretra.dbExtensions.*;
import com.miretra.liveInterpretation.*;
import com.miretra.sql.SqlActuationAgent;
import com.miretra.sql.SqlTable;
import com.miretra.sql.SqlTableMetaData;
import com.miretra.templates.TemplatizedAgent;

import java.io.*;
import java.nio.file.Files;
import java.sql.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Consumer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.*;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.h2.tools.RunScript;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.*;

/**
 * The start of the shop example: it does the host platform's part for the agents of this back end.
 * It loads the H2 in-memory database "shop" from an SQL script (-Ddata, default example/shop.sql),
 * sets the agents' properties by name, hands them inputs and actuations, and prints what they pass
 * on. Run: mvn -q compile exec:java -Dexec.args="command args" (the commands are in USAGE). Other
 * settings: -Dprocess, -Dnoise, -Dmax, -Dquote, -Dmatch, -Ddeploy.properties (see the README).
 */
public class Example {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database for the life of the JVM instead of
	 * dropping it when a connection closes, and IGNORECASE=TRUE makes string comparisons ignore
	 * case.
	 */
	static final String URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE";
	static final String USAGE = "usage: match <words> | actuate <words> | live <db|lucene|snowball|sybase|test> <words>"
			+ " | suggest <db|lucene|test> <prefix> | sql <interpretation.xml> | table <table.xml> <path> <value> [operator]"
			+ " | load <table> <file> <column> <type> [<column> <type> ...] | connect <odbc|jnet|pool> <name>"
			+ " | store <returnField>:<store>:<value,value,...> ...";
	/**
	 * Attributes of an agent element with these names go to setTemplateProperty; every other
	 * attribute except name goes through host.
	 */
	static final List TEMPLATE_PROPERTIES = Arrays.asList("tableName", "primaryKey", "columnName");

	/**
	 * Every agent a command creates is added here, so messages from all of them pile up in one
	 * list that interpret and actuate read back.
	 */
	static NetworkTable network = new NetworkTable();
	static ChainIdentifier chain = new ChainIdentifier("example");
	/**
	 * Boolean.getBoolean is true only when the system property -Dquote is the string true,
	 * ignoring case; absent or anything else gives false.
	 */
	static boolean quote = Boolean.getBoolean("quote");
	/**
	 * Set once in main and left open for the whole run; index and load read through it.
	 */
	static Connection shop;
	/**
	 * Null unless the lucene or snowball matcher built an index; main uses it to find the
	 * directory to delete.
	 */
	static File index;

	public static void main(String[] args) {
		// A deploy.properties given with -D is kept, and only a missing one falls back to the
		// example file; this is set before any command runs.
		System.setProperty("deploy.properties", System.getProperty("deploy.properties", "example/deploy.properties"));
		try (Connection connection = DriverManager.getConnection(URL);
				Reader script = new FileReader(System.getProperty("data", "example/shop.sql"))) {
			shop = connection;
			RunScript.execute(shop, script);
			// The command is args[0] and the rest are its arguments; no arguments, an unknown
			// command or bad arguments all print USAGE.
			if (args.length == 0 || !run(args[0], Arrays.copyOfRange(args, 1, args.length))) {
				System.out.println(USAGE);
			}
		} catch (Throwable e) {
			// Catches Throwable so that any failure, including an Error from an agent, prints as
			// one line with its cause, and the finally block still cleans up the index.
			System.out.println("error: " + e + (e.getCause() != null ? ", caused by " + e.getCause() : ""));
		} finally {
			if (index != null) {
				// The files are removed first because File.delete does not remove a directory that
				// still has files in it.
				Arrays.stream(index.listFiles()).forEach(File::delete);
				index.delete();
			}
		}
	}

	/** Runs one command; false when the command or its arguments are unknown. */
	static boolean run(String command, String[] args) throws Exception {
		// For "live db acme corp" the args are [db, acme, corp], so words is "db acme corp" and
		// after is "acme corp"; after is empty when there is only one argument.
		String words = String.join(" ", args);
		String after = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "";
		return switch (command) {
		case "match" -> printStores(match(words));
		case "actuate" -> actuate(words);
		// live and suggest share one path: args[0] is the matcher kind and after holds the words,
		// and with no arguments the command is refused.
		case "live", "suggest" -> args.length > 0 && live(args[0], after, command.equals("suggest"));
		case "sql" -> args.length == 1 && sql(args[0]);
		// table needs the XML file and a path, load needs a table, a file and at least one column,
		// connect needs exactly a kind and a name, and store accepts any count, including none.
		case "table" -> args.length >= 2 && table(args);
		case "load" -> args.length >= 3 && load(args);
		case "connect" -> args.length == 2 && connect(args[0], args[1]);
		case "store" -> store(args);
		default -> false;
		};
	}

	/** Sets properties by name the way the host does: a value the agent refuses is reported, and the host goes on. */
	static void host(StandardAgent agent, Object... namesAndValues) {
		// Reads the varargs as name, value pairs, so an even count is expected.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			try {
				// Each pair is tried on its own, so a refused value is printed and the pairs after
				// it are still set.
				agent.setPropertyValue((String) namesAndValues[i], namesAndValues[i + 1]);
			} catch (Exception e) {
				System.out.println("property " + namesAndValues[i] + " refused: " + e);
			}
		}
	}

	/** Hands the typed words to an agent and returns the input it passed on, the last message it broadcast. */
	static Input interpret(Consumer<Input> agent, String words) {
		agent.accept(new TextInput(chain, words));
		// Reads the last message in the network table, which has to be the
		// InitiateInterpretationMessage the agent broadcast for these words.
		List messages = network.getMessages();
		return ((InitiateInterpretationMessage) messages.get(messages.size() - 1)).getInput();
	}

	/** A started DBAgent with a matcher for each field, handed the words; returns the input it passed on. */
	static Input match(String words) {
		DBAgent agent = new DBAgent();
		network.add(agent);
		// The name shop and the URL prefix jdbc:h2:mem: point the agent at the database that main
		// loaded; user and password are empty.
		host(agent, "DatabaseName", "shop", "JDBCDriver", "org.h2.Driver", "DatabaseURL", "jdbc:h2:mem:", "UserName", "", "UserPassword", "");
		// The first argument of each addTableMatcher becomes a key of the DBContent that
		// printStores lists, here Company, Contact and Product.
		agent.addTableMatcher("Company", new TableMatch("COMPANIES", "NAME", 2, 0));
		agent.addTableMatcher("Contact", new TableIndexMatch("CONTACTS", "LAST_NAME", "CONTACTS", "ID", 0, 0));
		agent.addTableMatcher("Product", new TableIndexMemoryMatch("ORDERS", "PRODUCT", "ORDERS", "ID", 0, 0));
		// Started before any input is handed over, in the same order the tests use.
		agent.start();
		return interpret(input -> agent.initiateInterpretation(input, null), words);
	}

	/** Prints each field's or store's matches: element 0 of each is its matcher, the rest DBTokens. */
	static boolean printStores(Input input) {
		// Database content travels as auxiliary data on an AdvancedTextInput only; any other
		// input, or one without content, gets a message and still counts as handled.
		Object content = input instanceof AdvancedTextInput ? ((AdvancedTextInput) input).getAuxiliaryData(DBContent.class) : null;
		if (content == null) {
			System.out.println("no database content was passed on");
			return true;
		}
		// Copying into a TreeMap sorts the entries by field name, so the output order is the same
		// on every run.
		for (Object entry : new TreeMap((DBContent) content).entrySet()) {
			Vector found = (Vector) ((Map.Entry) entry).getValue();
			// A vector of size 1 holds only its matcher, so the field found nothing.
			System.out.println(((Map.Entry) entry).getKey() + ":" + (found.size() > 1 ? "" : " no matches"));
			// Starts at 1 to skip the matcher in element 0.
			for (int i = 1; i < found.size(); i++) {
				DBToken token = (DBToken) found.get(i);
				System.out.println("  " + token.getValue() + " (token \"" + token.getToken() + "\", "
						+ (token.isExactMatch() ? "exact" : "not exact")
						+ (token instanceof DBIndexToken ? ", index " + ((DBIndexToken) token).getTokenIndex() : "") + ")");
			}
		}
		return true;
	}

	/**
	 * Matches the words first and prints the stores, then gives a DBActuationAgent an actuation
	 * whose claim wraps the passed-on input, and prints only the interactions it broadcast.
	 */
	static boolean actuate(String words) {
		Input passedOn = match(words);
		printStores(passedOn);
		DBActuationAgent agent = new DBActuationAgent();
		network.add(agent);
		// The process class name comes from -Dprocess and defaults to DBProcess; a name the agent
		// refuses is reported by host and the actuation still runs.
		host(agent, "ActuationProcess", System.getProperty("process", DBProcess.class.getName()));
		// The message count before the actuation, so the sublist below holds only the messages
		// this actuation broadcast.
		int from = network.getMessages().size();
		agent.handleActuation(chain, new ActuationInterface() {
			public ClaimBase getClaim() {
				return new Claim(passedOn);
			}

			public String toString() {
				// The actuation's text is the typed words, which the tests show echoed back as the
				// first interaction.
				return words;
			}
		});
		List messages = network.getMessages().subList(from, network.getMessages().size());
		System.out.println("interactions:" + (messages.isEmpty() ? " none" : ""));
		messages.forEach(m -> System.out.println("  " + ((InteractionMessage) m).getInteraction()));
		return true;
	}

	/** The matcher of that kind over COMPANIES.NAME (search and return field NAME, store Company), or null. */
	static LiveInterpretationMatcher matcher(String kind) throws Exception {
		LiveInterpretationDefintionStore definitions = new LiveInterpretationDefintionStore();
		definitions.addSearchField("NAME");
		definitions.addReturnFieldDefinition("NAME", "Company");
		switch (kind) {
		case "test":
			return new TestLiveInterpretationMatcher();
		case "db":
		case "sybase":
			LiveDatabaseMatcher db = kind.equals("db") ? new LiveDatabaseMatcher() : new SybaseSearchLiveMatcher();
			db.setMatcherName(kind);
			db.setLiveInterpretationDefintionStore(definitions);
			db.setTableName("COMPANIES");
			db.setDataSourceName("shop");
			db.setJDBCDriver("org.h2.Driver");
			db.setDatabaseURL("jdbc:h2:mem:");
			db.setUserName("");
			// last: SybaseSearchLiveMatcher then sets up the Hub's document store and starts its indexer thread
			db.setUserPassword("");
			// Waits for each thread whose name ends in Indexer, so the document store is fully
			// indexed before any query runs.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().endsWith("Indexer")) {
					thread.join();
				}
			}
			return db;
		case "lucene":
		case "snowball":
			boolean lucene = kind.equals("lucene");
			LuceneLiveInterpretationMatcher search = lucene ? new LuceneLiveInterpretationMatcher() : new SnowballLiveInterpretationMatcher();
			search.setMatcherName(kind);
			search.setLiveInterpretationDefintionStore(definitions);
			// The lucene kind indexes with the standard analyzer and the snowball kind with the
			// English stemming analyzer, both over the same COMPANIES.NAME rows.
			search.setIndexDirectory(index(lucene ? new StandardAnalyzer() : new SnowballAnalyzer("English")));
			return search;
		default:
			return null;
		}
	}

	/** Builds a Lucene index of COMPANIES.NAME (stored, tokenized) in a temp dir and returns the dir. */
	static String index(Analyzer analyzer) throws Exception {
		// Kept in the static field so main can delete it; one index per run is expected, because a
		// second call replaces the reference.
		index = Files.createTempDirectory("shop-index").toFile();
		// The third argument true creates a new index, replacing any existing one, and UNLIMITED
		// indexes every term of long names.
		IndexWriter writer = new IndexWriter(FSDirectory.getDirectory(index), analyzer, true, IndexWriter.MaxFieldLength.UNLIMITED);
		try (Statement statement = shop.createStatement(); ResultSet rows = statement.executeQuery("SELECT NAME FROM COMPANIES")) {
			while (rows.next()) {
				// Rows with a null NAME are skipped, so they never become documents.
				if (rows.getString(1) != null) {
					Document document = new Document();
					// Stored so a hit can return the name itself, and analyzed so single words
					// within a name match.
					document.add(new Field("NAME", rows.getString(1), Field.Store.YES, Field.Index.ANALYZED));
					writer.addDocument(document);
				}
			}
		} finally {
			// Closing in finally commits the added documents and releases the writer even when the
			// query fails.
			writer.close();
		}
		return index.getPath();
	}

	/** Prints what the agent with that one matcher passes on for the words, or the matcher's suggestions for them. */
	static boolean live(String kind, String words, boolean suggest) throws Exception {
		LiveInterpretationMatcher matcher = matcher(kind);
		if (matcher == null) {
			return false;
		} else if (suggest) {
			// The test matcher is searched on its FirstName field and the others on NAME; each
			// result's values are printed joined by commas.
			LiveInterpretationResults results = matcher.performQuery(words, kind.equals("test") ? "FirstName" : "NAME", 2, 10);
			for (int i = 0; i < results.size(); i++) {
				System.out.println(String.join(", ", results.get(i).values()));
			}
			System.out.println(results.size() + " suggestions");
			return true;
		}
		// The noise file applies only to interpretation; suggestions return before it is set.
		if (System.getProperty("noise") != null) {
			matcher.setNoiseFile(new FileProperty(System.getProperty("noise")));
		}
		LiveInterpretationAgent agent = new LiveInterpretationAgent();
		network.add(agent);
		// The Matchers property takes a Vector, here holding the single matcher of this kind.
		host(agent, "Matchers", new Vector(Arrays.asList(matcher)));
		return printStores(interpret(input -> agent.initiateInterpretation(input, null), words));
	}

	/**
	 * Builds the agent tree and an InterpretationActuation from the XML file, then prints each
	 * interaction the SQL agent returns, pretty-printed when it parses as XML.
	 */
	static boolean sql(String file) throws Exception {
		SqlActuationAgent agent = new SqlActuationAgent();
		network.add(agent);
		// QuoteSQL is passed as the string true or false taken from -Dquote; -Dmax adds MaxResults
		// only when set.
		host(agent, "JDBCDriver", "org.h2.Driver", "DatabaseURL", "jdbc:h2:mem:", "DataSourceName", "shop", "QuoteSQL", String.valueOf(quote));
		if (System.getProperty("max") != null) {
			host(agent, "MaxResults", System.getProperty("max"));
		}
		Element root = new SAXBuilder().build(new File(file)).getRootElement();
		Map agents = new HashMap();
		// agent elements build the templatized agents and record them by name before the commands
		// are read, so an object's creator attribute can name any of them.
		for (Object child : root.getChildren("agent")) {
			agent((Element) child, null, agents);
		}
		InterpretationActuation interpretation = new InterpretationActuation();
		for (Object child : root.getChildren("command")) {
			// Each command element's tag becomes the CommandActuation, and every child element
			// becomes one of its entity actuations.
			CommandActuation command = new CommandActuation(((Element) child).getAttributeValue("tag"));
			for (Object entity : ((Element) child).getChildren()) {
				command.addEntityActuation(entity((Element) entity, agents));
			}
			interpretation.addCommand(command);
		}
		for (Object interaction : agent.handleActuation(interpretation)) {
			System.out.println(pretty(interaction.toString()));
		}
		return true;
	}

	/** An &lt;agent&gt; of the network and, linked down chain of it, its nested agents. */
	static void agent(Element element, TemplatizedAgent up, Map agents) {
		TemplatizedAgent agent = new TemplatizedAgent(element.getAttributeValue("name"), "default", "");
		network.add(agent);
		if (up != null) {
			// A nested agent is linked down chain of the agent it sits in.
			network.link(up, agent);
		}
		for (Object o : element.getAttributes()) {
			Attribute attribute = (Attribute) o;
			if (TEMPLATE_PROPERTIES.contains(attribute.getName())) {
				agent.setTemplateProperty(attribute.getName(), attribute.getValue());
			} else if (!attribute.getName().equals("name")) {
				host(agent, attribute.getName(), attribute.getValue());
			}
		}
		// Recorded under its name for creator lookups; a second agent with the same name replaces
		// the first in the map.
		agents.put(element.getAttributeValue("name"), agent);
		for (Object child : element.getChildren("agent")) {
			agent((Element) child, agent, agents);
		}
	}

	/** An &lt;object&gt; (a table) or &lt;entity&gt; (a column value) element as the parser's actuation. */
	static EntityActuation entity(Element element, Map agents) {
		boolean object = element.getName().equals("object");
		EntityActuation entity = object ? new ObjectActuation() : new EntityActuation();
		entity.setTag(element.getAttributeValue("tag"));
		entity.setColumnName(element.getAttributeValue("column", ""));
		// A missing operator attribute gives -1, and a non-numeric one throws
		// NumberFormatException.
		entity.setOperator(Integer.parseInt(element.getAttributeValue("operator", "-1")));
		// Quotes stay on unless the attribute is exactly false, while or is on only when it is
		// exactly true.
		entity.setUseQuotes(!"false".equals(element.getAttributeValue("quotes")));
		entity.setOR("true".equals(element.getAttributeValue("or")));
		if (object) {
			ObjectActuation objectActuation = (ObjectActuation) entity;
			objectActuation.setTableName(element.getAttributeValue("table"));
			// The primary key defaults to ID, and a down chain join is set exactly when
			// downChainColumn is present.
			objectActuation.setPrimaryKey(element.getAttributeValue("primaryKey", "ID"));
			objectActuation.setDownChainColumn(element.getAttributeValue("downChainColumn"));
			objectActuation.setDownChainJoin(element.getAttributeValue("downChainColumn") != null);
			// A creator attribute that names no agent in the map leaves the creator unset.
			StandardAgent creator = (StandardAgent) agents.get(element.getAttributeValue("creator", ""));
			if (creator != null) {
				objectActuation.setCreator(creator.getAddress());
			}
		}
		// Text is trimmed and set only when something is left after trimming.
		if (element.getTextTrim().length() > 0) {
			entity.setText(element.getTextTrim());
		}
		// Every child element is nested, whatever its name, and object children become
		// ObjectActuations through the same name test.
		for (Object child : element.getChildren()) {
			entity.addEntityActuation(entity((Element) child, agents));
		}
		return entity;
	}

	/**
	 * Returns the input unchanged when it does not parse as XML, so plain text interactions still
	 * print.
	 */
	static String pretty(String xml) {
		try {
			return new XMLOutputter(Format.getPrettyFormat()).outputString(new SAXBuilder().build(new StringReader(xml)).getRootElement());
		} catch (Exception e) {
			return xml;
		}
	}

	/**
	 * Arguments are the metadata XML file, a path, an optional value (empty when absent) and an
	 * optional operator (0 when absent); prints the table, its where clause, the special case for
	 * date or duration values, and the metadata written back out as XML.
	 */
	static boolean table(String[] args) throws Exception {
		SqlTableMetaData metaData = SqlTableMetaData.toTable(new SAXBuilder().build(new File(args[0])).getRootElement());
		String path = args[1];
		String value = args.length > 2 ? args[2] : "";
		int operator = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		SqlTable table = new SqlTable(metaData, path);
		XmlActuation actuation = special(value);
		actuation.setText(value);
		if (System.getProperty("match") != null) {
			// The -Dmatch setting goes on the actuation as its match attribute.
			actuation.setAttribute("match", System.getProperty("match"));
		}
		System.out.println("table: " + table + " (path " + table.getPath() + ")");
		System.out.println("where clause: " + table.getWhereClause(actuation, path, operator, quote));
		// Only a DateActuation or DurationActuation runs handleSpecialCases; a plain XmlActuation
		// prints just the where clause.
		if (actuation.getClass() != XmlActuation.class) {
			System.out.println("special case: " + table.handleSpecialCases(actuation, path, operator, quote));
		}
		System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(SqlTableMetaData.toElement(metaData)));
		return true;
	}

	/**
	 * A DateActuation for a date (2024-01-31) or a range (2024-01-01..2024-01-31, either end may be
	 * left out), a DurationActuation for hours (3h, 1.5h), else a plain XmlActuation.
	 */
	static XmlActuation special(String value) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return new DateActuation(format.parse(value), null, null);
		} else if (value.matches("(\\d{4}-\\d{2}-\\d{2})?\\.\\.(\\d{4}-\\d{2}-\\d{2})?") && value.length() > 2) {
			// The limit -1 keeps a trailing empty string, so "X.." still gives two ends and the
			// missing end becomes null.
			String[] ends = value.split("\\.\\.", -1);
			return new DateActuation(null, ends[0].isEmpty() ? null : format.parse(ends[0]), ends[1].isEmpty() ? null : format.parse(ends[1]));
		} else if (value.matches("\\d+(\\.\\d+)?h")) {
			// Drops the trailing h, so "1.5h" becomes 1.5 and "3h" becomes 3.0.
			return new DurationActuation(Double.parseDouble(value.substring(0, value.length() - 1)));
		}
		return new XmlActuation();
	}

	static boolean load(String[] args) throws Exception {
		// Arguments after the table and file alternate column and type. For [T, f.csv, NAME,
		// VARCHAR, AGE, INT], even i fills columns[i/2-1] and odd i fills types[i/2-1]: i=2 NAME,
		// 3 VARCHAR, 4 AGE, 5 INT.
		String[] columns = new String[(args.length - 1) / 2];
		String[] types = new String[(args.length - 2) / 2];
		for (int i = 2; i < args.length; i++) {
			(i % 2 == 0 ? columns : types)[i / 2 - 1] = args[i];
		}
		DBConnection connection = new DBConnection("shop", "org.h2.Driver", "jdbc:h2:mem:", "", "");
		// A connection that will not open is reported and counted as handled, so USAGE is not
		// printed.
		if (!connection.open()) {
			System.out.println("could not open " + connection);
			return true;
		}
		boolean created = DBUtilities.createDBTable(connection, args[0], columns, types);
		System.out.println("created: " + created);
		if (created) {
			// The table is filled from the file, keyed on the first column, only when it was
			// created.
			System.out.println("inserted: " + DBUtilities.initializeDBTable(connection, args[0], columns[0], args[1]));
		}
		// The rows are read back through the main shop connection rather than the one that loaded
		// them.
		query(shop, "SELECT * FROM " + args[0]);
		connection.close();
		return true;
	}

	/** Prints the rows the query gives, or why it failed. */
	static void query(Connection connection, String sql) {
		// Only SQLException is caught and printed with the statement; other exceptions reach run.
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			System.out.println(sql + ":");
			while (rows.next()) {
				// Starts with a space and adds one before each value, so every row prints indented
				// by two spaces.
				StringBuilder row = new StringBuilder(" ");
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
					row.append(' ').append(rows.getString(i));
				}
				System.out.println(row);
			}
		} catch (SQLException e) {
			System.out.println(sql + ": " + e.getMessage());
		}
	}

	static boolean connect(String kind, String name) throws SQLException {
		Connection connection;
		if (kind.equals("odbc") || kind.equals("jnet")) {
			DBConnection db = kind.equals("odbc") ? new ODBCConnection(name) : new JNetDirectConnection(name);
			// A failed open leaves the connection null, so no query is run.
			connection = db.open() ? db.getConnection() : null;
			System.out.println("open() of " + db + ": " + (connection != null));
		} else if (kind.equals("pool")) {
			// The pool gives null for a name it does not know, as the tests show for nopool.
			connection = DataSourceLocator.getInstance().openConnection(name);
			System.out.println("openConnection(\"" + name + "\"): " + (connection == null ? "null" : "a pooled connection"));
		} else {
			return false;
		}
		if (connection != null) {
			// The count is taken on COMPANIES whatever database the name reached; a missing table
			// prints the error instead.
			query(connection, "SELECT COUNT(*) FROM COMPANIES");
			connection.close();
		}
		return true;
	}

	static boolean store(String[] args) {
		Vector definitions = new Vector();
		for (String arg : args) {
			// Splits into at most three parts, so "NAME:Company:a,b" gives [NAME, Company, a,b]
			// and any further colons stay in the value.
			definitions.add(new Vector(Arrays.asList(arg.split(":", 3))));
		}
		StaticLiveInterpretationDataStore store = new StaticLiveInterpretationDataStore();
		store.setReturnFieldDefinitions(definitions);
		// Prints the definitions as the store gives them back after setReturnFieldDefinitions, not
		// the input vectors.
		for (Object definition : store.returnFieldDefinitions()) {
			System.out.println(definition);
		}
		System.out.println(store.returnFieldDefinitions().size() + " definitions");
		return true;
	}
}
