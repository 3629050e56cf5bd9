package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.TextToken;

import java.sql.ResultSet;
import java.util.Vector;

/**
 *	Table index match class for querying data sources which have an additional index
 *  table created.  This table links the matched table to an index table and is used
 *  instead of joins.  The table created should have the following structure:
 *  (index integer, <columnName> <type>) where index is an integer and columnName is
 *  a foreign lookup key (i.e. a company table row would be (104816, '<company name>')
 *  where the company name is the value in the column to match record 104816). 
 */
 
public class TableIndexMatch extends TableMatch {

	/**
	 * Place to hold the indicies so they can be joined to a larger column later,
	 * this is a useful place to attach indexes in our word search engine.
	 */
	protected String indexTable;
	protected String indexCol;

	/**
	 *	Installs a table look-up matcher.
	 * 	@param table - name of the database table in which to search.
	 * 	@param column - name of the table column in which to search for data items.
	 * 	@param matchType - type of matching to use, either MLResDef.MATCH_DEFAULT, 
	 *  MLResDef.MATCH_EXACT, MLResDef.MATCH_START, or MLResDef.MATCH_END.
	 * 	@param field - field which applies to the matching, usually LexDef._field_words.
	 */
	public TableIndexMatch(String table, String column, String indexTable, String indexCol, int matchType, int field) {
		super(table, column, matchType, field);
		
		this.indexCol = indexCol;
		this.indexTable = indexTable;		
	}

	/**
	 *	Prepare an SQL query to test a single dictionary entry. Called indirectly
	 *	via getMatchResults
	 *	@param dbc - database connection to use for the query.
	 *	@param	word String to use for matching
	 */
	protected boolean getSubstringMatchSql(DBConnection dbc, String word)
		throws Exception {

		// The statement is built once and reused; reset() in TableMatch clears it so the next call
		// rebuilds it with the current connection.
		if (preparedStatement == null) {
			// Process is initallized so let's set the variables up for the statement.
			StringBuffer selQuery = new StringBuffer("select ");
			selQuery.append(indexCol);
			selQuery.append(',');
			selQuery.append(column);
			selQuery.append(" from ");
			selQuery.append(table);
			selQuery.append(" where ");
			selQuery.append(column);
			selQuery.append(" like ?");
			
			preparedStatement = dbc.connection.prepareStatement(selQuery.toString());
		}
		
		// Always matches anywhere in the column, whatever matchType was given.
		preparedStatement.setString(1, '%' + word + '%');
		return true;
		
	}

	/**
	*	Retrieve the list of (possible) matches for the specified word.  Called indirectly
	*	via getMatchResults
	*	@param results - vector to put the matches into
	*	@param rs - result set of matches returned from the query
	*	@param token TextToken containing data to match
	*/
	protected boolean getResults(Vector results, ResultSet rs, TextToken token)
		throws Exception {
	
		DBIndexToken itkn;
		int index;
		boolean match = false;
		
		if (rs != null) {
            String curr;
			// Every returned row becomes a DBIndexToken; exactness is marked separately, comparing
			// both sides in lower case.
			while (rs.next()) {
				match = true; // set true if we got a result from sql
				// note: query returns results already formatted, so we only need to put
				// them into vector in correct format.
				index = rs.getInt(1);
                curr = rs.getString(2);
				itkn =  new DBIndexToken(
				token, index, indexTable, indexCol, curr);
				results.add(itkn);
				
				// valid for this to be the actual token
				if(curr.toLowerCase().equals(token.getLowerCase())) {
				    itkn.setExactMatch(true);
				}
				
			}
			rs.close();
		}
		return match;
	}
	
	/**
	 * In a table join within a large select statement, allow the adding of satellite joins.  
	 * MLResDef.AppendedIndexTable is overridden to create the sub-table join based upon table_pattern.
	 * @see IndexTablePattern 
	 */
	public String getPreJoin(int appendedSuffixNumber) {
		// Aliases the index table with the suffix, e.g. indexTable "idx" and suffix 2 give ", idx
		// idx2".
		return(", " + indexTable + ' ' + indexTable + appendedSuffixNumber);
	}
	
	/**
	 * In a table join within a large select statement, allow the adding of satellite joins.  
	 * MLResDef.AppendedIndexTable is overridden to create the sub-table join based upon table_pattern.
	 * @see IndexTablePattern 
	 */
	public String getPostJoin(int appendedSuffixNumber) {
		// For suffix 2 this gives " and idx2.<joinColumn> = <joinTable>.<joinColumn>", so both
		// tables must share the join column name.
		StringBuffer buf = new StringBuffer(" and ");
		buf.append(indexTable);
		buf.append(appendedSuffixNumber);
		buf.append('.');
		buf.append(joinColumn);
		buf.append(" = ");
		buf.append(joinTable);
		buf.append('.');
		buf.append(joinColumn);
		
		return(buf.toString());
	}
	
	/**
	 * Set up the table/column to join with.
	 */
	public void setJoin(String joinTableName, String joinColumnName) {
		joinTable = joinTableName;
		joinColumn = joinColumnName;
	}	
	
	/**
	 * Determine if we have a join or not.
	 */
	public boolean hasJoin() {
		// Throws NullPointerException if setJoin has never provided a join column and none was set
		// otherwise.
		return(joinColumn.length() > 0);
	}
	
} /* end class TableIndexMatch */
