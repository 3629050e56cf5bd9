package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.TextToken;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *
 *	Database look-up table class for querying data sources.
 */
 
public class TableMatch extends TableMatchBase {
	/**
	 * Transient, so a deserialized matcher rebuilds its statement on first use.
	 */
	protected transient PreparedStatement preparedStatement = null;

	/**
	*	Installs a table look-up matcher.
	* 	@param table - name of the database table in which to search.
	* 	@param column - name of the table column in which to search for data items.
	* 	@param matchType - type of matching to use, either MLResDef.MATCH_DEFAULT, 
	* 	MLResDef.MATCH_EXACT, MLResDef.MATCH_START, or MLResDef.MATCH_END.
	* 	@param field - field which applies to the matching, usually LexDef._field_words.
	*/
	public TableMatch(String table, String column, int matchType, int field) {

		this(table, column, matchType, field, 0, false, false);
	}

	/**
	 *	Installs a table look-up matcher.
	 * 	@param table - name of the database table in which to search.
	 * 	@param column - name of the table column in which to search for data items.
	 * 	@param matchType - type of matching to use, either MLResDef.MATCH_DEFAULT, 
	 * 	MLResDef.MATCH_EXACT, MLResDef.MATCH_START, or MLResDef.MATCH_END.
	 * 	@param field - field which applies to the matching, usually LexDef._field_words.
	 *  @param joinTypePostColumn - if true then a join field for table match is after table
	 *  else infront of table for efficiency reasons.
	 */
	public TableMatch(String table, String column, int matchType, int field, int tableMatchMaxLimit,
							boolean useTableLimit, boolean joinTypePostColumn) {

		super(table, column, matchType, field, tableMatchMaxLimit, useTableLimit, joinTypePostColumn);
	}


	/**
	*	Prepare an SQL query to test a single dictionary entry. Called indirectly
	*	via getMatchResults.
	* 	@param dbc - {@link DBConnection} database connection to use for the query.
	* 	@param word - String to use for matching.
	* 	@return true if Query succeeded. 
	*/
	protected boolean getSubstringMatchSql(DBConnection dbc, String word) throws Exception {

		if (preparedStatement == null) {
			// Process is initallized so let's set the variables up for the statement.
			StringBuffer selQuery = new StringBuffer("select ");
			selQuery.append(column);
			selQuery.append(" from ");
			selQuery.append(table);
			selQuery.append(" where ");
			selQuery.append(column);
			// matchType 1 uses equality; 0, 2 and 3 use like with wildcards placed below.
			if (matchType == 1) {
				// exact match
				selQuery.append(" = ? ");
			} else {
				// start, end or any match type.
				selQuery.append(" like ?");
			}

			preparedStatement = dbc.connection.prepareStatement(selQuery.toString());
		}

		// Any other matchType leaves the parameter unset, so executing the like query then fails.
		switch (matchType) {
			case 0:
				// match anywhere in the column
				preparedStatement.setString(1, '%' + word + '%');
				break;
			case 1:
				// exact match
				preparedStatement.setString(1, word);
				break;
			case 2:
				// match at the start
				preparedStatement.setString(1, word + '%');
				break;
			case 3:
				// match at the end
				preparedStatement.setString(1, '%' + word);
				break;
			default:
				break;
		}

		return true;
	}

	/**
	*	Retrieve the list of (possible) matches for the specified word.
	* 	@param matches - vector to put the matches into
	* 	@param dbc - {@link DBConnection} database connection to use for the query.
	* 	@param token {@link com.miretra.core.nlp.text.TextToken} containing data to match
	*/
	protected boolean getMatchResults(Vector matches, DBConnection dbc, TextToken token) {

		ResultSet rs;
		boolean match = false;
	
		try {
			// The token is always matched in lower case.
			if(getSubstringMatchSql(dbc, token.getLowerCase())) {
				rs = preparedStatement.executeQuery();
				match = getResults(matches, rs, token);
			}
		}
		catch(Exception e) { e.printStackTrace();}

		return match;
	}
	
	/**
	* Reset internal mechanisms, such as {@link java.sql.PreparedStatement PreparedStatement}s previously used.
	*/
	public void reset() {

		// The statement is closed before the reference is dropped.
		if (preparedStatement != null) {
			try {
				preparedStatement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		preparedStatement = null;
	}

} /* end class TableMatch */
