package com.miretra.dbExtensions;

/**
 * Connection through the JDBC-ODBC bridge driver with no user name or password.
 */
public class ODBCConnection extends DBConnection {
	/**
	 *	Creates a JDBC/ODBC (VM) DB connection
	 *	@param String ODBCTable - The Data Source name as setup in control panel.
	 */
	public ODBCConnection(String ODBCTable) {

		// The driver class used here is absent from newer Java runtimes, where loading it would
		// fail.
		super(ODBCTable, "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:", "", "");
	}

}
