package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.TextToken;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Base of the matchers that DBAgent uses to find a token in one column of a database table.
 */
public abstract class TableMatchBase implements Serializable {
	protected String table;
	protected String column;
	protected int matchType;
	protected int field;
	protected int tableMatchMaxLimit;
	protected boolean useTableLimit;
	protected boolean joinTypePostColumn;

	// the table and column to join with, null until setJoin is called.
	protected String joinTable = null;
	protected String joinColumn = null;

	public TableMatchBase(String table, String column, int matchType, int field, int tableMatchMaxLimit,
							boolean useTableLimit, boolean joinTypePostColumn) {
		this.table = table;
		this.column = column;
		this.matchType = matchType;
		this.field = field;
		this.tableMatchMaxLimit = tableMatchMaxLimit;
		this.useTableLimit = useTableLimit;
		this.joinTypePostColumn = joinTypePostColumn;
	}

	/**
	 * How many adjacent tokens DBAgent may join into one search.
	 */
	public int getMaxAdjacentTokens() {
		// Fixed at 4 for every matcher that does not override it.
		return 4;
	}

	/**
	 * Adds the matches for the token to the vector, at most tableMatchMaxLimit of them when the
	 * table limit is used.
	 * @return true if a match was found.
	 */
	public boolean match(Vector matches, DBConnection dbc, TextToken token) {
		// Only matches added by this call count toward the limit, not entries already in the
		// vector, such as the matcher at element 0.
		int start = matches.size();
		boolean match = getMatchResults(matches, dbc, token);

		if (useTableLimit) {
			// Trims from the end, keeping the first tableMatchMaxLimit results in order. A limit
			// of 0 removes them all.
			while (matches.size() - start > tableMatchMaxLimit) {
				matches.remove(matches.size() - 1);
			}
		}
		// Still true when trimming removed every match.
		return match;
	}

	protected abstract boolean getMatchResults(Vector matches, DBConnection dbc, TextToken token);

	public abstract void reset();

	/**
	 *	Puts one DBToken per row, from column 1, into the results and closes the result set.
	 *	@return true if there was a row.
	 */
	protected boolean getResults(Vector results, ResultSet rs, TextToken token) throws Exception {
		boolean match = false;

		if (rs != null) {
			while (rs.next()) {
				match = true;
				String value = rs.getString(1);
				DBToken dbToken = new DBToken(token, value);
				// Exact means the whole value equals the token text, ignoring case: "Acme Corp"
				// for "acme corp".
				dbToken.setExactMatch(value.equalsIgnoreCase(token.getText()));
				results.add(dbToken);
			}
			rs.close();
		}
		return match;
	}
}
