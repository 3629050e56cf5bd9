package com.miretra.sql;

import com.miretra.core.nlp.text.action.Attribute;
import com.miretra.core.nlp.text.action.DateActuation;
import com.miretra.core.nlp.text.action.DurationActuation;
import com.miretra.core.nlp.text.action.ObjectActuation;
import com.miretra.core.nlp.text.action.SqlClause;
import com.miretra.core.nlp.text.action.SqlWhereClause;
import com.miretra.core.nlp.text.action.SqlWhereClauses;
import com.miretra.core.nlp.text.action.Text;
import com.miretra.core.nlp.text.action.XmlActuation;
import com.miretra.utils.log.LogManager;

import java.util.Map;
import java.util.Vector;

/**
 *
 * This class represents a SQL table (including where
 * it is found in the tree) and all
 * its known metadata for the purposes of enabling interpretation
 * and alterable interpretations.
 *
 */
public class SqlTable {
	private static LogManager log = new LogManager(SqlTable.class) ;
	
	/**
	 * This counter is shared by every SqlTable; each table built here takes the next alias suffix.
	 */
	private static int aliasNumber = 1;
	public static void resetTableAliasNumber() {
		aliasNumber = 1;
	}
	
	/****************************/
	
	private String alias, path;
	
	private SqlTableMetaData metaData;
	private Vector creatingObjectActuations = new Vector();

	public SqlTable(SqlTableMetaData metaData, String path){
		this.metaData = metaData;
		if (path == null) {
			path = "";
		}
		this.path = path;
		// Requires metaData to be non-null and to have a non-empty name, because setAlias reads
		// its first character.
		setAlias(aliasNumber++);
	}
	
	public SqlTableMetaData getMetaData() {
		return metaData;
	}
	
	public String toString() {
		return getFullTableName(false);
	}
	
	public String getFullColumnName(String column, boolean quote) {
		return SqlWhereClause.getFullColumnName(column, alias, quote);
	}
	
	public String getTableName() {
		return metaData.getName();
	}
	
	public String getAgent() {
		return metaData.getAgent();
	}

	public String getAlias() {
		return alias;
	}
	
	public String getPath() {
		return path;
	}

	public Map getJoinMetaData() {
		return metaData.getJoinMetaData();
	}
	
	public String getFullTableName(boolean quoteSql) {
		String fullTableName = null;

		if (quoteSql) {
			fullTableName = "\"" + metaData.getName() + "\"" + 
			" " + alias;
		} else {
			fullTableName = metaData.getName() + " " + alias;
		}
		
		return fullTableName;
	}

	public boolean equals(Object o) {
		if (! (o instanceof SqlTable))
			return false;
		// Two tables are equal when their metadata is equal, whatever their path or alias, so
		// hashCode also uses only the metadata.
		return metaData.equals(((SqlTable) o).getMetaData());
	}
	
	public int hashCode() {
		return metaData.hashCode();
	}

	/**
	 * 
	 * @return the <code>Vector<code> of <code>ObjectActuation</code>s for which this
	 * <code>SqlTable</code> was created 
	 */
	public Vector getCreatingObjectActuations() {
		// Returns the live Vector, so callers' changes are seen by this table.
		return creatingObjectActuations;
	}
	/**
	 * @param objAct the <code>ObjectActuation</code> for which this <code>SqlTable</code>
	 * was created
	 */
	public void addCreatingObjectActuation(ObjectActuation objAct) {
		creatingObjectActuations.add(objAct);
	}

	/**
	 * Consumes and returns input for a given <code>XmlActuation</code>to aid in constructing
	 * an SQL SELECT statement
	 * @param xa the <code>XmlActuation</code> for which SQL is to be constructed
	 * @param columnName column name for the given <code>XmlActuation</code>
	 * @param operator a code from <code>SqlWhereClause</code>, taken into account along with
	 * the foreign key column value operator for the same column name whose row is being
	 * compared
	 * @param quoteSql whether or not to quote SQL
	 * @return special case <code>SqlClause</code> derived from the given <code>XmlActuation</code>,
	 * or <code>null</code> if the combination isn't a known special case
	 */
	public SqlClause handleSpecialCases(XmlActuation xa, String columnName, int operator, boolean quoteSql) {
		String[] columnNames = metaData.getColumnNames(columnName);

		if (columnNames == null || columnNames.length == 0) {
			return null;
		}
		// A duration is compared as its total hours, using the caller's operator.
		if (xa instanceof DurationActuation) {
			DurationActuation durAct = (DurationActuation) xa;
			String hours = durAct.totalHours();
			return new SqlWhereClause(columnNames[0], hours, operator, 
					useQuotes(columnName), alias,
					quoteSql);
		} else if (xa instanceof DateActuation) {
			DateActuation da = (DateActuation) xa;
			String startDateTime, endDateTime;
			startDateTime = DateActuation.wrapInEscape(da.getStartDateTime(DateActuation.TIMESTAMP_FORMAT), "{ts '");
			endDateTime = DateActuation.wrapInEscape(da.getEndDateTime(DateActuation.TIMESTAMP_FORMAT), "{ts '");
			// With no start and no end time, the single date and time are compared with operator
			// 1.
			if (startDateTime == null && endDateTime == null) {
				String dateTime = DateActuation.wrapInEscape(da.getDateTime(DateActuation.TIMESTAMP_FORMAT), "{ts '");
				if (dateTime == null) {
					return null;
				}
				return new SqlWhereClause(columnNames[0], dateTime, 1, false, alias,
						quoteSql);
			}
			
			// Open-ended ranges compare with only one bound: operator 3 for a start time and
			// operator 2 for an end time.
			if (endDateTime == null) {
				return new SqlWhereClause(columnNames[0], startDateTime, 3,
						false, alias, quoteSql);
			}
			if (startDateTime == null) {
				return new SqlWhereClause(columnNames[0], endDateTime, 2,
						false, alias, quoteSql);				
			}
			// When both ends are known, both bounds must hold.
			SqlWhereClauses wcs = new SqlWhereClauses(" AND\n");
			wcs.addWhereClause(new SqlWhereClause(columnNames[0], startDateTime, 3,
					false, alias, quoteSql));
			wcs.addWhereClause(new SqlWhereClause(columnNames[0], endDateTime, 2,
					false, alias, quoteSql));
			return wcs;
		}
		return null;
	}

	protected SqlClause getBaseWhereClause(String columnName, int operator,
			boolean quoteSql, String text, String[] columnNames,
			boolean matchCompleteWords) {
		// When a path maps to several columns, a match in any one of them is enough, so the
		// clauses are joined with OR.
		if (columnNames.length == 1) {
			return new SqlWhereClause(columnNames[0], text, operator, useQuotes(columnName), alias,
					quoteSql, matchCompleteWords);
		} else {
			SqlWhereClauses retWC = new SqlWhereClauses(" OR ");
			for (int i = 0; i < columnNames.length; i++) {
				retWC.addWhereClause(new SqlWhereClause(columnNames[i], text,
						operator, useQuotes(columnName), alias, quoteSql, matchCompleteWords));
			}
			return retWC;
		}
	}
	
	/**
	 * 
	 * @param xa the <code>XmlActuation</code> for which SQL is to be constructed
	 * @param columnName referring to the column name for the given <code>XmlActuation</code>
	 * @param operator a code from <code>SqlWhereClause</code>, taken into account along with
	 * the foreign key column value operator for the same column name whose row is being
	 * compared
	 * @param quoteSql whether or not to quote SQL
	 * @return the <code>SqlClause</code> (possibly <code>SqlWhereClauses</code> with
	 * multiple <code>SqlWhereClause</code>s) needed to fulfill (that is, evaluate to TRUE) if the corresponding 
	 * row in this table is to be considered to fulfill the joined foreign key table requirements 
	 * corresponding the given column name  
	 */
	public SqlClause getWhereClause(XmlActuation xa, String columnName, int operator, boolean quoteSql) {
		Text text = xa.getText();
		// Empty or missing text gives no clause, so the actuation does not restrict the query.
		if (text == null || text.getValue() == null || text.getValue().length() == 0) {
			return null;
		}
		String value = text.getValue();
		String[] columnNames = metaData.getColumnNames(columnName);

		if (columnNames == null || columnNames.length == 0) {
			log.debug("Got claimed input tokens without matching SQL column information for path " +
					columnName + ". Claimed input = " + text);
			return null;
		}
		
		boolean matchCompleteWords = false;
		Attribute at = xa.getAttribute(XmlActuation.WORD_MATCH_TYPE.getName());
		// Complete-word matching is on only when the attribute equals WORD_MATCH_TYPE exactly.
		if (at != null && at.equals(XmlActuation.WORD_MATCH_TYPE)) {
			matchCompleteWords = true;
		}
		
		//TODO: A smarter solution would be to look at whether or not
		//the column is a VARCHAR, and check for substrings then (perhaps a TEXT datatype
		//has this capability in Oracle, for example, so a check for that datatype should be made);
		//also, hours like 9-12 (and * and ?) should be dealt with (similarly, 10.0-12.0, with any
		//number of decimal places) <- probably with saved replacement data
		
		//whole word matching combines the base operator with further operators
		if (matchCompleteWords && (operator == 7 ||
				operator == 6 || operator == 8)) {
			// For operators 6, 7 and 8 with complete-word matching, the clause is an OR of
			// operator 0 and the requested operator. Operator 7 also adds operators 6 and 8.
			SqlWhereClauses retWCs = new SqlWhereClauses(" OR ");
			retWCs.addWhereClause(getBaseWhereClause(columnName, 0,
					quoteSql, value, columnNames, matchCompleteWords));
			if (operator == 7) {
				retWCs.addWhereClause(getBaseWhereClause(columnName, 7,
						quoteSql, value, columnNames, matchCompleteWords));
				retWCs.addWhereClause(getBaseWhereClause(columnName, 6,
						quoteSql, value, columnNames, matchCompleteWords));
				retWCs.addWhereClause(getBaseWhereClause(columnName, 8,
						quoteSql, value, columnNames, matchCompleteWords));
			} else if (operator == 6 || operator == 8) {
				retWCs.addWhereClause(getBaseWhereClause(columnName, operator, quoteSql, value,
						columnNames, matchCompleteWords));
			}
			return retWCs;
		}
		return getBaseWhereClause(columnName, operator, quoteSql, value,
				columnNames, matchCompleteWords);
	}

	/**
	 * Calls <code>SqlTableMetaData#useQuotes</code> and returns that value
	 * @param columnName column name for the given <code>XmlActuation</code>
	 * @return <code>true</code> if quotes are necessary in SQL for the given interpretation path, <code>false</code> otherwise
	 */
	public boolean useQuotes(String columnName) {
		return metaData.useQuotes(columnName);
	}
	
	public void setAlias(int number) {
		// The alias is the upper-cased first letter of the table name followed by the number, for
		// example "orders" with number 3 gives "O3". Tables that start with the same letter and
		// get the same number end up with the same alias.
		alias = Character.toUpperCase(metaData.getName().charAt(0)) + Integer.toString(number);
	}
}
