package com.miretra.dbExtensions;

/**
 * Connection through the JSQLConnect driver; the url carries host and port and ends with a slash.
 */
public class JNetDirectConnection extends DBConnection {
	
		
	/**
	 *	Creates a JNetDirect (VM) DB connection
	 *	@param String table - table to use in connection.
	 *	@param String hostname - Name of host system to use.
	 *	@param int port - Port number of host system to use.
	 *	@param String user - User name on target system.
	 *	@param String pass - Password for that user. 
	 */
	public JNetDirectConnection(String table, String hostname, int port, String user, String pass ) {

		/* JNet jdbc connections need to specify the port number with the url. */
		super(table, "com.jnetdirect.jsql.JSQLDriver", "jdbc:JSQLConnect://" + hostname + ':' + port + '/', user, pass);
	}

	/**
	 *	Creates a JNetDirect (VM) DB connection
	 *	@param String table - table to use in connection.
	 *	@param String hostname - Name of host system to use.
	 *	@param String user - User name on target system.
	 *	@param String pass - Password for that user. 
	 */
	public JNetDirectConnection(String table, String hostname, String user, String pass) {

		// 1433 is used as the default port whenever none is given.
		this(table, hostname, 1433, user, pass);
	}

	/**
	 *	Creates a JNetDirect (VM) DB connection
	 *	@param String table - table to use in connection.
	 *	@param String user - User name on target system.
	 *	@param String pass - Password for that user. 
	 */
	public JNetDirectConnection(String table, String user, String pass) {

		this(table, "localhost", 1433, user, pass);
	}

	/**
	 *	Creates a JNetDirect (VM) DB connection
	 *	@param String table - table to use in connection.
	 */
	public JNetDirectConnection(String table) {

		// Connects to localhost with an empty user name and password.
		this(table, "localhost", 1433, "", "");
	}
}
