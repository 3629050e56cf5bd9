// Stand-in for the JSQLConnect driver: jdbc:JSQLConnect://host:port/db is handed on to the H2 in-memory database named db; no network is opened.
package com.jnetdirect.jsql;

import sun.jdbc.odbc.JdbcOdbcDriver;

public class JSQLDriver extends JdbcOdbcDriver {
	private static final String PREFIX = "jdbc:JSQLConnect://";

	protected String getDatabaseName(String url) {
		int slash = url.indexOf('/', PREFIX.length());
		return url.startsWith(PREFIX) && slash > 0 ? url.substring(slash + 1) : null;
	}
}
