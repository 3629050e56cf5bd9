package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.TextToken;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Loads the whole index table into memory once and matches tokens against it without further
 * queries.
 */
public class TableIndexMemoryMatch extends TableMatch {
	ArrayList rows = null;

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
	public TableIndexMemoryMatch(String table, String column, String indexTable, String indexCol,  int matchType, int field) {
		super(table, column, matchType, field);

		this.indexCol = indexCol;
		this.indexTable = indexTable;		
	}

	
	protected void initRowArray(DBConnection dbc) throws SQLException {
		// Rows are loaded only on first use and never refreshed, so later table changes are not
		// seen.
		if(rows == null) {
			rows = new ArrayList(5000);
			Statement st = dbc.getStatement();
			ResultSet rs;
			// A null statement leaves rows empty rather than null, so matching simply finds
			// nothing.
			if(st != null && (rs = st.executeQuery("select "+indexCol+","+column+" from "+table)) != null) {
				while(rs.next()) {
					rows.add(new IndexRow(rs));
				}
				rs.close();
				rs = null;
			}
		}
	}
	
	protected boolean getMatchResults(Vector results, DBConnection dbc, TextToken token) {
		boolean match = false;
		try {
			initRowArray(dbc);
			DBIndexToken itkn;
			for(Iterator iter = rows.iterator(); iter.hasNext();) {
				IndexRow row = (IndexRow) iter.next();
				// A null value matches no token.
				if(token.getLowerCase().equalsIgnoreCase(row.rowElement)) {                
					match = true;
					itkn =  new DBIndexToken(
					token, row.index, indexTable, indexCol, row.rowElement);
					results.add(itkn);
					// valid for this to be the actual token
					itkn.setExactMatch(true);
				}
			}
		} catch(SQLException e) {
			// On a load failure the partly filled rows are dropped, so the next call loads them again.
			rows = null;
			e.printStackTrace();
		}
		
		return match;
	}

	
	/**
	 * In a table join within a large select statement, allow the adding of satellite joins.  
	 * MLResDef.AppendedIndexTable is overridden to create the sub-table join based upon table_pattern.
	 * @see IndexTablePattern 
	 */
	public String getPreJoin(int appendedSuffixNumber) {
		return(", " + indexTable + ' ' + indexTable + appendedSuffixNumber);
	}
	
	/**
	 * In a table join within a large select statement, allow the adding of satellite joins.  
	 * MLResDef.AppendedIndexTable is overridden to create the sub-table join based upon table_pattern.
	 * @see IndexTablePattern 
	 */
	public String getPostJoin(int appendedSuffixNumber) {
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
		return(joinColumn.length() > 0);
	}
	
} /* end class TableIndexMemoryMatch */
