// Stand-in for the host platform's SQL table of a query: name, primary key, alias and how it joins.
package com.miretra.core.nlp.text.action;

public class SqlTable {
	private static Boolean quoteSQL = Boolean.TRUE;

	private final String tableName;
	private final String primaryKey;
	private final String alias;
	private String interpretationPath;
	private String joiningColumn;
	private boolean downChainJoin;
	private String downChainColumn;
	private ObjectActuation creatingObjectActuation;

	/** The alias is the first letter of the table upper-cased followed by aliasNumber, e.g. "C1". */
	public SqlTable(String table, String primaryKey, String aliasNumber) {
		this.tableName = table;
		this.primaryKey = primaryKey;
		this.alias = Character.toUpperCase(table.charAt(0)) + aliasNumber;
	}

	/** Whether table and column names are put in double quotes (default true). */
	public static boolean getQuoteSQL() {
		return quoteSQL.booleanValue();
	}

	public static void setQuoteSQL(Boolean quote) {
		quoteSQL = quote;
	}

	/** @return <code>TABLE A1</code>, the name in double quotes when quoting is on */
	public String getFullTableName() {
		return (getQuoteSQL() ? "\"" + tableName + "\"" : tableName) + " " + alias;
	}

	/** @return the column prefixed with this table's alias */
	public String getFullColumnName(String column) {
		return SqlWhereClause.getFullColumnName(column, alias, getQuoteSQL());
	}

	public String getTableName() {
		return tableName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getAlias() {
		return alias;
	}

	public String getInterpretationPath() {
		return interpretationPath;
	}

	public void setInterpretationPath(String interpretationPath) {
		this.interpretationPath = interpretationPath;
	}

	public String getJoiningColumn() {
		return joiningColumn;
	}

	public void setJoiningColumn(String joiningColumn) {
		this.joiningColumn = joiningColumn;
	}

	public boolean isDownChainJoin() {
		return downChainJoin;
	}

	public void setDownChainJoin(boolean downChainJoin) {
		this.downChainJoin = downChainJoin;
	}

	public String getDownChainColumn() {
		return downChainColumn;
	}

	public void setDownChainColumn(String downChainColumn) {
		this.downChainColumn = downChainColumn;
	}

	public ObjectActuation getCreatingObjectActuation() {
		return creatingObjectActuation;
	}

	public void setCreatingObjectActuation(ObjectActuation creatingObjectActuation) {
		this.creatingObjectActuation = creatingObjectActuation;
	}
}
