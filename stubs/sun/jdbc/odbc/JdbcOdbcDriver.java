// Stand-in for the JDBC-ODBC bridge driver: jdbc:odbc:DSN is handed on to the H2 in-memory database named DSN.
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {
	/**
	 * The database name of a URL of this driver's form, else null.
	 */
	protected String getDatabaseName(String url) {
		return url.startsWith("jdbc:odbc:") ? url.substring("jdbc:odbc:".length()) : null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String name = getDatabaseName(url);
		if (name == null) {
			return null;
		}
		// Opens in-memory H2, not ODBC; DB_CLOSE_DELAY=-1 keeps data after connections close.
		return org.h2.Driver.load().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;IGNORECASE=TRUE", info);
	}

	public boolean acceptsURL(String url) {
		return getDatabaseName(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
