// Stand-in for the host platform's SQL where clause: renders alias.column <op> value.
package com.miretra.core.nlp.text.action;

/**
 * One condition <code>alias.column &lt;op&gt; value</code>. Operators: 0 and 1 "=", 2 "&lt;=",
 * 3 "&gt;=", 6 starts with, 7 contains, 8 ends with (LIKE); any other number gives "=".
 */
public class SqlWhereClause implements SqlClause {
	private final String column;
	private final String value;
	private final int operator;
	private final boolean useQuotes;
	private final String alias;
	private final boolean quoteSql;
	private final boolean matchCompleteWords;

	public SqlWhereClause(String column, String value, int operator, boolean useQuotes,
			String alias, boolean quoteSql) {
		this(column, value, operator, useQuotes, alias, quoteSql, false);
	}

	/**
	 * @param useQuotes the value is a string: it is put in single quotes, its own quotes doubled;
	 * otherwise it is written as is (a number, a date escape or another column)
	 * @param quoteSql the column name is put in double quotes
	 * @param matchCompleteWords LIKE patterns match whole words (space separated)
	 */
	public SqlWhereClause(String column, String value, int operator, boolean useQuotes,
			String alias, boolean quoteSql, boolean matchCompleteWords) {
		this.column = column;
		this.value = value;
		this.operator = operator;
		this.useQuotes = useQuotes;
		this.alias = alias;
		this.quoteSql = quoteSql;
		this.matchCompleteWords = matchCompleteWords;
	}

	/** @return <code>alias.column</code>, or <code>alias."column"</code> when quote; no prefix without an alias */
	public static String getFullColumnName(String column, String alias, boolean quote) {
		String name = quote ? "\"" + column + "\"" : column;
		if (alias == null || alias.length() == 0)
			return name;
		return alias + "." + name;
	}

	@Override
	public String toString() {
		String left = getFullColumnName(column, alias, quoteSql);
		String sep = matchCompleteWords ? " " : "";
		switch (operator) {
		case 2:
			return left + " <= " + literal(value);
		case 3:
			return left + " >= " + literal(value);
		case 6:
			return left + " LIKE " + quote(value + sep + "%");
		case 7:
			return left + " LIKE " + quote("%" + sep + value + sep + "%");
		case 8:
			return left + " LIKE " + quote("%" + sep + value);
		default:
			return left + " = " + literal(value);
		}
	}

	private String literal(String v) {
		return useQuotes ? quote(v) : v;
	}

	/** A LIKE pattern is always a string literal. */
	private static String quote(String v) {
		return "'" + v.replace("'", "''") + "'";
	}
}
