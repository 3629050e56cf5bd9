package com.miretra.dbExtensions;

import com.miretra.utils.log.LogManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	Utility class for database operations.
 */
public class DBUtilities {

	/**
	 * These caches are keyed by table name only, so two connections asking for the same table
	 * share one cached statement.
	 */
	private static HashMap statementsTable = new HashMap();		
	private static HashMap insertStatementTable = new HashMap();
	private static HashMap queryStatementTable = new HashMap();
	private static HashMap createStatementTable = new HashMap();
	private static HashMap connectionsTable = new HashMap();
	private static LogManager log = new LogManager(DBUtilities.class.getName());

	/**
	 *	Creates a table in the database.
	 *	@param DBConnection dbc - Active DBConnection
	 *	@param String tableName - Name of table to create.
	 *	@param String[] columns - Array of column names.
	 *	@param String[] types - Array of column types (VARCHAR, INTEGER, etc.) that 
	 *	match up with the column names indicated by columns.
	 *	@return boolean - True = successfully created table. False = not created.
	 */
	public static boolean createDBTable(DBConnection dbc, String tableName, 
										String[] columns, String[] types) {
		
		if (log.isDebugEnabled()) {
			log.debug("creatDBTable() -- " + tableName);
		}
		boolean okay = true;

		// The create statement is cached per table, so a second call for the same table
		// re-executes the same prepared statement.
		PreparedStatement psc = getPreparedCreateStatement(dbc, tableName, columns, types);
		if (psc == null) {
			// Statement could not be built (e.g. column/type count mismatch).
			return false;
		}
		try {
			psc.executeUpdate();
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Error creating table, " + tableName+": "+e.getMessage());
			}
			okay = false;
		}

		return okay;
	}

	/**
	 *	Initializes a database table based on a specified text file.
	 *	@param DBConnection dbc - DBConnection object used to insert data.
	 *	@param String tableName - Name of the table to initialize.
	 *	@param String columnName - Name of the column in the table to insert into.
	 *	@param String fileName - Name of the text file that holds the data.
	 *	@return int - Number of rows inserted.
	 */
	public static int initializeDBTable(DBConnection dbc, String tableName,  
										String columnName, String fileName ) {

		// The separator is a literal tab character; StringTokenizer treats it as a delimiter set
		// and collapses runs of tabs, so empty fields are skipped rather than kept.
		String sep = "	";	// Default to using tab-separated files.
		String cc = "#";			// Default to ignoring lines starting with '#'.

		// Initialize the FileReader, but don't create it until we're ready 
		// (for error-catching purposes)
		BufferedReader fr = null;

		// Setting up to read the data out of the file.
		String line = null;

		// Used to read in values.
		StringTokenizer tokenizer;

		int inserted = 0;
		
		// Vector to keep track of the information, per line, read.
		Vector data = new Vector();
		if (log.isDebugEnabled()) {
			log.debug("initializeDBTable() -- " + tableName);
		}

		try {
			// Initialize the File reader 
			fr = new BufferedReader(new FileReader(fileName));

			while (true) {
				line = fr.readLine();

				if (line == null) {
					break;
				}
				// Check to see if we're going to ignore this line.
				if (line.startsWith(cc)) {
					continue;
				}

				// Set up the tokenizer to read in the tokens on the line.
				tokenizer = new StringTokenizer(line, sep);
				// Each line becomes one String[] whose length is the number of tokens, so lines
				// may differ in length.
				String[] parts = new String[tokenizer.countTokens()];
				for (int i = 0; i < parts.length; i++) {
					parts[i] = tokenizer.nextToken().trim();
				}

				data.add(parts);
			}
			
			String[] cols = new String[1];
			cols[0] = columnName;
			
			// Each line is a row, while insertDataIntoTable takes one array per column; a value
			// missing from a shorter line is left null, so that row is skipped.
			Vector columns = new Vector();
			for (int i = 0; i < data.size(); i++) {
				String[] parts = (String[]) data.get(i);
				for (int j = 0; j < parts.length; j++) {
					if (j == columns.size()) {
						columns.add(new String[data.size()]);
					}
					((String[]) columns.get(j))[i] = parts[j];
				}
			}

			// Only one column name is passed; insertDataIntoTable uses it solely for the
			// duplicate-check query, not for the insert itself.
			inserted = insertDataIntoTable(dbc, tableName, cols, columns);

		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("File " + fileName + " not found: " + e.getMessage());
			}
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("Error reading File " + fileName + ": " + e.getMessage());
			}
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				log.error("Error closing File " + fileName + ": " + e.getMessage());
			}
		}

		// Returns 0 when the file is missing or unreadable, since both exceptions are caught and
		// only logged.
		return inserted;
	}

	/**
	 *	Checks a ResultSet of rows to see if an item already exists in the ResultSet.
	 *	@param ResultSet rs - ResultSet of rows to check for the match
	 *	@param String item - item to be checked.
	 *	@return boolean - True = item exists in the ResultSet. False = does not.
	 */
	public static boolean exists(ResultSet rs, String item) throws SQLException {
		boolean ex = false;
		if(rs!=null) {	
			while (rs.next()) {
				// Assumes column 1 is non-null; a SQL NULL in that column throws
				// NullPointerException here.
				if (rs.getString(1).equalsIgnoreCase(item)) {
					ex = true;
					break;
				}
			}
		}
		return ex;
	}

	/**
	 *	Inserts provided data into a database table.
	 *	@param DBConnection dbc - Active {@link com.miretra.dbExtensions.DBConnection DBConnection} to the data server where
	 *	the table resides.
	 *	@param String tableName - Name of table to insert into.
	 *	@param String[] cols - Array of columns to use for inserts.
	 *	@param Vector data - Data to insert into table.
	 *	@return int - Number of rows actually inserted.
	 */
	public static synchronized int insertDataIntoTable(DBConnection dbc, String tableName, 
									String[] cols, Vector data) {

		boolean reported = false;		// Indicates if we've reported the specific error.
		int inserted = 0;				// Number of rows inserted.

		if (log.isDebugEnabled()) {
			log.debug("insertDataIntoTable() -- " + tableName);
		}
		// No columns, as from an empty file, means no rows.
		if (data.isEmpty()) {
			return inserted;
		}
		PreparedStatement ps = null;
		PreparedStatement qs = null;
		// Set up the statements that we need
		try {
			StringBuffer insSql = new StringBuffer();
			ResultSet rs = null;
			String[] tmpData = null;	// Entry currently being appended.

			// Compose and execute statements to populate table.
			String[] firstData = (String[]) data.get(0);

			// Due to interface to table, column names aren't used, just values.
			insSql.append("insert into ");
			insSql.append(tableName);
			insSql.append(" values ( ");
			// Placeholder count equals data.size(), the number of columns; for three columns the
			// SQL becomes "insert into T values ( ? , ? , ? ) ".
			for (int j=0;j<data.size();j++) {
				insSql.append('?');
				if (j<data.size()-1) {
					insSql.append(" , ");
				}
			}
			insSql.append(" ) ");

			ps = dbc.connection.prepareStatement(insSql.toString());
			qs = dbc.connection.prepareStatement(
					"select "+cols[0]+" from "+tableName+" where "+cols[0]+" = ?");

			// Row count is taken from the first column array; every other array must be at least
			// as long or tmpData[i] throws.
			for (int i=0;i<firstData.length;i++) {
				try {
					if (ps != null) {
						// Assume that all values are non-null and execute 
						// the statement.

						boolean allOkay = true;
						ps.clearParameters();

						for (int j=0;j<data.size();j++) {
							tmpData = (String[]) data.get(j);
							// A row with any null or empty value is skipped entirely and not
							// counted.
							if (tmpData[i]==null || tmpData[i].length() == 0) {
								allOkay = false;
								break;
							} 
							ps.setString(j+1, tmpData[i]);
						}

						if(allOkay) {
							// The duplicate check looks only at the first column's value, matched
							// case-insensitively by exists().
							qs.setString(1, firstData[i]);
							rs = qs.executeQuery();
							boolean found = exists(rs, firstData[i]);
							if (rs != null) {
								rs.close();
							}
							if(!found) {
								inserted+=ps.executeUpdate();
							} else {
								continue;
							}
						}
					} else {
						if (log.isErrorEnabled()) {
							log.error("No statement available.  Failure at row " + i);
						}
					}
				} catch (SQLException e) {
					// Check to see if the error is a duplicate insert into the index column.  
					int ind = e.getMessage().indexOf("Duplicate entry");
					if (ind == -1 && log.isErrorEnabled()) {
						if (!reported) {
							log.error("Error updating table " + tableName 
									+ ": " + e.getMessage() + " -+- when inserting.");
							log.error("using this sql: "+insSql);
							log.error("Full exception:",e);
							reported = true;
						}
					} 
				}
			} // end of for loop
			rs = null;
		} catch (SQLException e) {
			log.error("Problem closing statements ",e);
		} finally {
			// The statements are closed even when an exception escapes the loop.
			try {
				if (qs != null) {
					qs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				log.error("Problem closing statements ",e);
			}
		}
		 
		if (log.isDebugEnabled()) {
			log.debug("Inserted " + inserted + " rows of data into " + tableName);
		}

		return inserted;		
	}


	/**
	 *	Utility routine to replace any single quotes (') or backslashes (\)
	 *	in a string with 2 apostrophes each and escaped backslashes (\\).
	 *	@param String s - String to check for single quotes
	 *	@return String - Sanitized string.
	 */
	public static String replaceSpecialDBChars(String s) {
		String result = s;          // String to return (changed if necessary).

		// We only need to parse through the string if it contains single quotes
		// or backslashes.
		if (s.indexOf("'") != -1 || s.indexOf("\\") != -1) {
			StringBuffer sb = new StringBuffer();
			// Parse the string one character at a time, putting extra single quotes
			// where necessary.
			for (int i=0;i<s.length();i++) {
				if (s.charAt(i) == '\'') {
					sb.append("''");
				}
				else if (s.charAt(i) == '\\') {
					sb.append("\\\\");
				} else {
					sb.append(s.charAt(i));
				}

			}
			result = sb.toString();     // Get the string to use.

		}
		return result;
	}

	/**
	 *	Returns a preinitialized insert {@link java.sql.PreparedStatement PreparedStatement}, caching it
	 * 	for later use.  If a PreparedStatement is already available, it will be used.
	 *	@param DBConnection dbc - DBConnection to use for creating statement.
	 *	@param String tableName - Name of table to use in statement.
	 *	@return PreparedStatement - Used whenever inserting a row into a table.
	 */
	private static synchronized PreparedStatement getPreparedInsertStatement(DBConnection dbc, String tableName) {

		return getPreparedInsertStatement(dbc, tableName, false);
	}
		
	/**
	 *	Returns a preinitialized insert {@link java.sql.PreparedStatement PreparedStatement}, caching it
	 * 	for later use.
	 *	@param DBConnection dbc - DBConnection to use for creating statement.
	 *	@param String tableName - Name of table to use in statement.
	 *	@param boolean forceCreate - True, if a new {@link java.sql.PreparedStatement PreparedStatement} should 
	 *	be created, false to use an existing one if available.
	 *	@return PreparedStatement - Used whenever inserting a row into a table.
	 */
	private static synchronized PreparedStatement getPreparedInsertStatement(DBConnection dbc, String tableName, 
												boolean forceCreate) {
		
		if (log.isDebugEnabled()) {
			log.debug("getPreparedInsertStatement() --  " + tableName);
		}
		PreparedStatement psi = (PreparedStatement) insertStatementTable.get(tableName);
		// With forceCreate the previous cached statement is closed before being replaced, so any
		// caller still holding it must not reuse it.
		if (psi == null || forceCreate) {
			log.debug("creating new insert statement");
			try {
				StringBuffer insQuery = new StringBuffer("insert into ");
				// Due to interface to table, column names aren't used, just values.
				insQuery.append(tableName);
				// Only single-column tables fit this statement, as it has exactly one placeholder.
				insQuery.append(" values ( ? )");
				
				if(psi != null) {
					psi.close();
					psi = null;
				}
				
				psi = dbc.connection.prepareStatement(insQuery.toString());
				insertStatementTable.put(tableName, psi);
			} catch (SQLException e) {
				System.err.println("*** Error creating Insert PreparedStatement: "+e.getMessage());
			}
		}

		return psi;

	}
		

	/**
	 *	Returns a preinitialized query {@link java.sql.PreparedStatement PreparedStatement}, caching it
	 * 	for later use.
	 *	@param DBConnection dbc - DBConnection to use for creating statement.
	 *	@param String tableName - Name of table to use in statement.
	 *	@param String columnName - Name of column to use in statement.
	 *	@return PreparedStatement - Used whenever querying a table, returns the column.
	 */
	private static synchronized PreparedStatement getPreparedQueryStatement(DBConnection dbc, String tableName, 
												String columnName ) {

		return getPreparedQueryStatement(dbc, tableName, columnName, false);
	}

	/**
	 *	Returns a preinitialized query {@link java.sql.PreparedStatement PreparedStatement}, caching it
	 * 	for later use.
	 *	@param DBConnection dbc - DBConnection to use for creating statement.
	 *	@param String tableName - Name of table to use in statement.
	 *	@param String columnName - Name of column to use in statement.
	 *	@param boolean forceCreate - Should a new {@link java.sql.PreparedStatement PreparedStatement} be created? 
	 *	@return PreparedStatement - Used whenever querying a table, returns the column.
	 */
	private static synchronized PreparedStatement getPreparedQueryStatement(DBConnection dbc, String tableName, 
												String columnName, boolean forceCreate) {
		
		if (log.isDebugEnabled()) 
			log.debug("getPreparedQueryStatement() -- "+tableName);

		// Cached by table name alone, so a later call with another column name for the same table
		// gets the statement built for the first column.
		PreparedStatement psq = (PreparedStatement) queryStatementTable.get(tableName);
		if (psq == null || forceCreate) {
			log.debug("creating new prepared query");
			try {
				StringBuffer qQuery = new StringBuffer("select ");
				qQuery.append(columnName);
				qQuery.append(" from ");
				qQuery.append(tableName);
				qQuery.append(" where ");
				qQuery.append(columnName);
				qQuery.append(" = ? ");
				
				if(psq != null) {
					psq.close();
					psq = null;
				}
				
				psq = dbc.connection.prepareStatement(qQuery.toString());
				queryStatementTable.put(tableName, psq);
			} catch (SQLException e) {
				log.debug("*** Error creating Query PreparedStatement: "+e.getMessage());
			}
		}

		return psq;

	}
		
	/**
	 *	Returns a preinitialized create {@link java.sql.PreparedStatement PreparedStatement}, caching it
	 * 	for later use.
	 *	@param DBConnection dbc - DBConnection to use for creating statement.
	 *	@param String tableName - Name of table to use in statement.
	 *	@param String[] columns - Array of column names to use in statement.
	 *	@param String[] types - Array of types for the table columns.
	 *	@return PreparedStatement - Used whenever creating a table.
	 */
	private static PreparedStatement getPreparedCreateStatement(DBConnection dbc, String tableName, 
												String[] columns, String[] types) {

		if (log.isDebugEnabled()) {
			log.debug("getPreparedCreateStatement() -- " + tableName);
		}			
		PreparedStatement psc = (PreparedStatement) createStatementTable.get(tableName);
		// An entry stored as null (after a length mismatch) is retried on every call, since null
		// is treated as absent.
		if (psc == null) {
			try {
				// Column and type arrays must be the same length; otherwise null is returned and
				// createDBTable reports failure.
				if (columns.length != types.length) {
					if (columns.length > types.length) {
						System.err.println("*** Missing column data types for some column names. ***");
					}
					if (columns.length < types.length) {
						System.err.println("*** Too many column data types defined. ***");
					}
				} else {
					StringBuffer create = new StringBuffer("create table ");
					create.append(tableName);
					create.append(" (");

					for (int i=0;i<columns.length;i++) {
						create.append(columns[i]);
						create.append(" ");
						create.append(types[i]);
						// The closing parenthesis is appended only after the last column, so an
						// empty columns array leaves "create table T (" unterminated.
						if (i == columns.length - 1) {
							create.append(")");
						} else {
							create.append(", ");
						}
					}
					psc = dbc.connection.prepareStatement(create.toString());
				} 
				createStatementTable.put(tableName, psc);

			} catch (SQLException e) {
				System.err.println("*** Error creating Create PreparedStatement: "+e.getMessage());
			}
		}

		return psc;

	}
		
	/**
	 *	Clears a table in the database.
	 *	@param Statement st - Statement to use
	 *	@param String tableName - The table name to clear.
	 *	@return boolean - True = table cleared. False = the delete failed.
	 */
	public static boolean clearTable(Statement st, String tableName) {
		try {
			st.execute("delete from "+tableName);
		} catch (SQLException e) {
			System.out.println(e.toString()+":removeTable()");
			return false;
		}
		return true;
	}
	/**
	 *	Doubles every single quote in an incoming string so that it can be
	 *	used inside a quoted SQL string literal.
	 *	@param String bad_string - String to modify
	 *	@return <code>String</code> - Escaped version of the string.
	 */ 
	public static String addApostropheCode(String  bad_string) {
		String good_string = bad_string; /* default is to keep the same value */
		int ii, offset;

		offset = 0;
		while ((ii = bad_string.indexOf('\'')) >= 0) {
			offset = offset + (ii+1);
			good_string = good_string.substring(0,offset)+"'"+good_string.substring(offset);
			offset++;	// skip the quote just inserted
			bad_string = bad_string.substring(ii+1);
		}
		return good_string;
	}
}
