// Stand-in for the search Hub's database store settings: an in-process replacement, no network.
package com.omniq.repository.db;

/**
 * What a database store is made from: its name, its JDBC settings and the SQL import query,
 * whose rows give doc_ref (the document id) and doc_content (its text).
 */
public class DBDocumentStoreOptions {
	private String name;
	private JDBCOptions jdbcOptions;
	private String sqlQuery;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JDBCOptions getJDBCOptions() {
		return jdbcOptions;
	}

	public void setJDBCOptions(JDBCOptions jdbcOptions) {
		this.jdbcOptions = jdbcOptions;
	}

	public String getSQLQuery() {
		return sqlQuery;
	}

	public void setSQLQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}
}
