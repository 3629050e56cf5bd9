// Stand-in for the search Hub's JDBC settings of a database store: an in-process replacement, no network.
package com.omniq.repository.db;

/**
 * How a database store reaches its database. The import uses the driver class, URL, user
 * and password; host, port and database name are kept only.
 */
public class JDBCOptions {
	private String driverClassName;
	private String host;
	private Integer port;
	private String databaseName;
	private String userName;
	private String password;
	private String url;

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/** The settings without the password, as the matcher logs them. */
	@Override
	public String toString() {
		return "driver=" + driverClassName + ", url=" + url + ", user=" + userName
			+ ", host=" + host + ", port=" + port + ", database=" + databaseName;
	}
}
