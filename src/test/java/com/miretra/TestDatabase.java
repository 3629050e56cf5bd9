package com.miretra;

import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.messages.InitiateInterpretationMessage;
import com.miretra.core.nlp.text.AdvancedTextInput;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Test data in H2 in-memory databases, and what agents pass on through their network table.
 */
public class TestDatabase {
	/**
	 * Creates or opens the named database, kept while the JVM runs and ignoring case like MySQL,
	 * and runs the statements on it.
	 */
	public static Connection create(String name, String... statements) throws SQLException {
		// DB_CLOSE_DELAY=-1 keeps the data after connections close, so agents opening the same
		// name see it. A second call with the same name opens the same database.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;IGNORECASE=TRUE");
		try (Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				// Runs in order. A failing statement throws, and the ones after it never run.
				statement.execute(sql);
			}
		}
		return connection;
	}

	/**
	 * The input of the last InitiateInterpretationMessage broadcast in the network table.
	 */
	public static AdvancedTextInput passedOn(NetworkTable table) {
		List messages = table.getMessages();
		// Scans from the end, past other message types such as interactions. Returns null when
		// there is none.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i) instanceof InitiateInterpretationMessage) {
				return (AdvancedTextInput) ((InitiateInterpretationMessage) messages.get(i)).getInput();
			}
		}
		return null;
	}
}
