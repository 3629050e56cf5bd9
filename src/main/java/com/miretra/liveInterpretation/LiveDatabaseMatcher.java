/*
 * Matches text tokens against the values of one or more columns in a database table, using a
 * SELECT with a LIKE condition for each token and search column. Each returned value goes into a
 * LiveInterpretationResults as a map keyed by the column name. Both performQuery methods first ask
 * DataSourceLocator for a pooled connection by dataSourceName and otherwise fall back to a lazily
 * opened DBConnection kept in dbConnection; only the pooled connection is handed back when the
 * query ends. createSearchPhrase turns the text into a LIKE pattern with % wildcards, createSQL
 * wraps the column and the parameter in LOWER and SOUNDEX as configured, and storeResults reads
 * the first column of each row. When a connection or query setting actually changes, most setters
 * call closeDatabaseConnection, which drops the fallback connection and the statement cache so the
 * next query rebuilds both.
 */
package com.miretra.liveInterpretation;

import com.miretra.core.nlp.text.TextToken;
import com.miretra.core.nlp.text.action.LiveInterpretationErrorActuation;
import com.miretra.dbExtensions.DBConnection;
import com.miretra.dbExtensions.DataSourceLocator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

// ***************************************************************************
/**
 * LiveDatabaseMatcher is a fast inexact string matcher that matches against
 * text strings in a database table.
 */
public class LiveDatabaseMatcher extends LiveInterpretationMatcher {
  // **Property Names**
  static public String DISTINCT = "DISTINCT";
  /**
   * Keys listed by getPropertyNames, each naming one of the configurable fields below; DISTINCT is
   * instead the SQL keyword that createSQL inserts.
   */
  static public String DATA_SOURCE_NAME = "DataSourceName";
  static public String TABLE_NAME = "TableName";
  static public String DATABASE_DRIVER = "JDBCDriver";
  static public String DATABASE_URL = "DatabaseURL";
  static public String DATABASE_USER_NAME = "UserName";
  static public String DATABASE_USER_PASSWORD = "UserPassword";
  static public String FORCE_CASE_INSENSITIVE = "ForceCaseInsensitive";
  static public String USE_SOUNDEX = "UseSoundex";
  static public String USE_PREPARED_STATEMENT = "UsePreparedStatement";
  static public String USE_DISTINCT = "UseDistinct";
  static public String MAXIMUM_RESULTS = "MaximumResults";
  // **Fields**
  protected String dataSourceName = "";
  protected String tableName = "";
  /**
   * Driver and URL defaults are only passed to the DBConnection fallback, which is opened when
   * DataSourceLocator returns no connection.
   */
  protected String databaseDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
  protected String databaseURL = "jdbc:odbc:";
  protected String databaseUserName = "";
  protected String databaseUserPassword = "";
  protected Boolean forceCaseInsensitive = new Boolean(false);
  protected Boolean usePreparedStatement = new Boolean(true);
  protected Boolean useSoundex = new Boolean(false);
  /**
   * Caps the rows fetched per token query through setMaxRows; the single-token performQuery uses
   * its maxMatches argument instead.
   */
  protected Integer maximumResults = new Integer(50);
  /**
   * When true, createSQL emits select DISTINCT, so a column value stored in many rows comes back
   * once.
   */
  protected Boolean useDistinct = new Boolean(true);

  // Fallback connection used when the data source cannot be opened
  protected transient DBConnection dbConnection;

  // **Fields**
  transient protected Map preparedStatements = new HashMap();

  // **Constructors**

  // ***************************************************************************
  // ***************************************************************************

  /**
   * Constructs a LiveDatabaseMatcher with match type 2, at most 4 adjacent
   * tokens and a minimum token size of 2.
   */
  public LiveDatabaseMatcher() {
    // createSearchPhrase reads matchType; any value other than SUBSTRING_MATCH and SUFFIX_MATCH
    // gives a trailing-wildcard pattern, e.g. new becomes new%.
    this.matchType = PREFIX_MATCH;
    this.maxAdjacentTokens = 4;
    this.minTokenSize = 2;
  }

  /**
   * Support multiple search lists, i.e. multiple output DBFields
   */
  protected LiveInterpretationResults performQuery(
    java.util.HashMap mapReturnStores, TextToken[] tokens,
    Vector tokenGroups, Vector searchFields) {

    // Returns the shared empty results before any connection is opened.
    if (tokens == null || tokens.length == 0) {
      return LiveInterpretationResults.EMPTY_RESULTS;
    }

    Connection conn = null;
    // The pooled data source connection is preferred; null here means the fallback DBConnection
    // must be used.
    Connection dataSourceConnection =
      DataSourceLocator.getInstance().openConnection(
        this.dataSourceName);
    if (null == dataSourceConnection) {
      log.info("LiveDatabaseMatcher falls back to DBConnection");
      // attempt to open a connection to the database
      if (!createDatabaseConnection()) {
        String str =
          "Unable to open connection to datasource " + this.dataSourceName + " using URL " + this.databaseURL
            + " and driver " + this.databaseDriver;
        log.error(str, new LiveInterpretationErrorActuation(str));
        // Without any connection no field is searched and the caller gets the shared empty
        // results.
        return LiveInterpretationResults.EMPTY_RESULTS;
      } else {
        // The fallback connection is long-lived: it is not closed at the end of this method and is
        // reused by later calls until closeDatabaseConnection runs.
        conn = dbConnection.getConnection();
      }
    } else {
      conn = dataSourceConnection;
    }

    // One results object gathers matches across every search field and token, so a value found for
    // two tokens is added twice.
    LiveInterpretationResults results = new LiveInterpretationResults();

    // for each search field
    for (int fieldIter = 0; fieldIter < searchFields.size(); fieldIter++) {
      // Each search field is placed into the SQL text as the column name, both as the selected
      // column and in the where clause.
      String searchField = (String) searchFields.get(fieldIter);

      // An SQLException ends the remaining tokens of this field only; it is logged below and the
      // loop goes on with the next field.
      try {
        // for each token
        for (int token = 0; token < tokens.length; token++) {
          // A null or empty token text is skipped instead of becoming a bare % pattern that would
          // match every row.
          String tokenizedText = tokens[token].getText();

          // if there is no token data.. then skip it
          if (tokenizedText == null || tokenizedText.length() <= 0) {
            continue;
          }

          ResultSet rs = null;
          PreparedStatement pStmt = null;
          CallableStatement cStmt = null;
          Statement stmt = null;

          // The statements are closed even when the query or the reading of its results fails.
          try {
            // In this branch getPreparedStatement builds a new statement on conn for each token;
            // the finally block below closes it.
            if (this.usePreparedStatement) {
              pStmt = getPreparedStatement(conn, tokenizedText, searchField);
              rs = pStmt.executeQuery();
            } else {
              String searchPhrase = null;
              searchPhrase = createSearchPhrase(tokenizedText);
              if (null == cStmt) {
                // bind the phrase as a parameter if we are not using a
                // stored procedure
                // create stmt // did not check if query is cached
                String sql = createSQL("?", searchField);
                PreparedStatement queryStmt = null;
                try {
                  // Asks for a scroll-insensitive, read-only result set and retries with the
                  // driver's default statement type if the driver rejects that form with
                  // UnsupportedOperationException.
                  queryStmt = conn.prepareStatement(sql,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
                } catch (UnsupportedOperationException e) {
                  try {
                    queryStmt = conn.prepareStatement(sql);
                  } catch (SQLException sqle) {
                    log.error("problem creating statement: " + sqle.getMessage());
                    throw sqle;
                  }
                } catch (SQLException sqle1) {
                  log.error("problem creating statement: " + sqle1.getMessage());
                  throw sqle1;
                }

                // Assigned to stmt so the finally block closes it whichever step fails afterwards.
                stmt = queryStmt;
                queryStmt.setMaxRows(this.maximumResults.intValue());
                queryStmt.setString(1, searchPhrase);
                rs = queryStmt.executeQuery();
              }
            }

            // storeResults closes rs itself, both on success and when reading a row fails.
            storeResults(rs, results, searchField);
          } finally {
            // Closing the statements here also releases any result set still open on them.
            if (null != stmt) {
              stmt.close();
            }
            if (null != pStmt) {
              pStmt.close();
            }
            if (null != cStmt) {
              cStmt.close();
            }
          }
        }
      } catch (java.sql.SQLException sqlException) {
        String str =
          "Unable to get live interpretation data from the database: "
            + sqlException.getMessage();
        log.error(str, new LiveInterpretationErrorActuation(str));
      }
    }
    // Only the pooled connection is handed back; the fallback connection stays open for reuse.
    if (null != dataSourceConnection) {
      DataSourceLocator.closeConnection(conn);
    }
    return results;
  }

  // **Method**

  // ***************************************************************************
  // ***************************************************************************

  /**
   * Base definition of match; every result matches when soundex is used.
   */
  protected boolean matchFound(String searchTerm, Pattern startPattern, Pattern endPattern, Pattern substringPattern, String result) {
    // if using soundex, every item returned is a match!
    if (useSoundex.booleanValue()) {
      // With soundex the database has already compared sound codes, so no row is rejected by the
      // superclass pattern checks, which compare the spelling.
      return true;
    } else {
      // call super
      return super.matchFound(searchTerm, startPattern, endPattern, substringPattern, result);
    }
  }

  // ***************************************************************************
  // ***************************************************************************

  /**
   * Escapes the single quotes in str with an extra single quote. If str is null
   * returns an empty string.
   */
  private String escapeQuotes(String str) {
    // Doubles each single quote, e.g. O'Brien becomes O''Brien, the form SQL uses inside a quoted
    // literal.
    if (str == null) {
      return "";
    }

    StringBuffer returnStr = new StringBuffer();
    char ch;
    for (int pos = 0; pos < str.length(); pos++) {
      ch = str.charAt(pos);
      returnStr.append(ch);
      if (ch == '\'') {
        returnStr.append(ch);
      }
    }
    return returnStr.toString();
  }

  /** performQuery. */
  public LiveInterpretationResults performQuery(
    String token, String searchField, int matchType, int maxMatches) {
    // Runs one query for a single token and column, with the row limit given by maxMatches; the
    // wildcard pattern still follows this instance's settings through createSearchPhrase.
    Connection conn = null;
    Connection dataSourceConnection =
      DataSourceLocator.getInstance().openConnection(
        this.dataSourceName);
    if (null == dataSourceConnection) {
      log.info("LiveDatabaseMatcher falls back to DBConnection");
      // attempt to open a connection to the database
      if (!createDatabaseConnection()) {
        String str =
          "Unable to open connection to datasource " + this.dataSourceName + " using URL " + this.databaseURL
            + " and driver " + this.databaseDriver;
        log.error(str, new LiveInterpretationErrorActuation(str));
        return LiveInterpretationResults.EMPTY_RESULTS;
      } else {
        conn = dbConnection.getConnection();
      }
    } else {
      conn = dataSourceConnection;
    }

    LiveInterpretationResults matchStrings = new LiveInterpretationResults();

    String searchPhrase = null;
    // A null or empty token leaves searchPhrase null, so createSQL adds no where clause and the
    // query returns the column's values up to maxMatches.
    if (token != null && token.length() > 0) {
      searchPhrase = this.createSearchPhrase(token);
    }

    // the phrase is bound as a parameter of the statement
    String sql = this.createSQL(searchPhrase == null ? null : "?", searchField);
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(sql);
      // Under JDBC a maxMatches of zero means no row limit.
      stmt.setMaxRows(maxMatches);
      if (searchPhrase != null) {
        stmt.setString(1, searchPhrase);
      }
      // execute is used rather than executeQuery, so the rows are fetched later through
      // getResultSet.
      stmt.execute();
      log.info("Successfully executed SQL statement: " + sql.toString());
    } catch (SQLException sqlException) {
      log.error("Unable to execute the SQL statement: " + sql.toString()
        + ".\nGot error: " + sqlException.getMessage());
      // Closes the statement and hands the data source connection back before the early return,
      // so this error path leaves neither open.
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException mayIgnore) {}
      if (null != dataSourceConnection) {
        DataSourceLocator.closeConnection(conn);
      }
      // On a failed query the caller receives an empty results object, not the shared
      // EMPTY_RESULTS.
      return matchStrings;
    }
    try {
      // getResultSet may return null, which storeResults treats as no rows.
      storeResults(stmt.getResultSet(), matchStrings, searchField);
      stmt.close();
    } catch (SQLException sqlException) {
      log.error("Error processing SQL results: "
        + sqlException.getMessage());
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException mayIgnore) {}
    }
    if (null != dataSourceConnection) {
      DataSourceLocator.closeConnection(conn);
    }
    return matchStrings;
  }

  /**
   * getPropertyNames.
   * 
   * @return The PropertyNames value
   */
  public java.util.Vector getPropertyNames() {
    // Appends this matcher's keys after those of the superclass, so the superclass keys come
    // first.
    java.util.Vector tmpV = super.getPropertyNames();
    tmpV.addElement(TABLE_NAME);
    tmpV.addElement(DATA_SOURCE_NAME);
    tmpV.addElement(DATABASE_DRIVER);
    tmpV.addElement(DATABASE_URL);
    tmpV.addElement(DATABASE_USER_NAME);
    tmpV.addElement(DATABASE_USER_PASSWORD);
    tmpV.addElement(MAXIMUM_RESULTS);
    tmpV.addElement(USE_DISTINCT);
    tmpV.addElement(FORCE_CASE_INSENSITIVE);
    tmpV.addElement(USE_PREPARED_STATEMENT);
    tmpV.addElement(USE_SOUNDEX);
    return tmpV;
  }

  /**
   * getSearchFieldName.
   * 
   * @return The SearchFieldName value
   */
  public String getSearchFieldName() {
    // Both the search and return field labels are the same text, since one table column serves as
    // both.
    return "Column Name";
  }

  /**
   * getReturnFieldName.
   * 
   * @return The ReturnFieldName value
   */
  public String getReturnFieldName() {
    return "Column Name";
  }

  /** storeResults. */
  private void storeResults(
    ResultSet rs, LiveInterpretationResults matching, String attribute)
    throws java.sql.SQLException {
    // A null result set adds nothing and is not an error.
    if (rs == null) {
      return;
    }

    try {
      while (rs.next()) {
        // Only the first selected column is read, which is the attribute column that createSQL
        // selects; an SQL NULL becomes a null value in the map.
        Object word = rs.getString(1);
        HashMap newWord = new HashMap();
        // Each row becomes its own single-entry map keyed by the searched column, e.g.
        // {name=Berlin}.
        newWord.put(attribute, word);
        matching.addResult(newWord);
      }
    } catch (SQLException e) {
      // Closes the result set before rethrowing, so the caller only needs to close its statement.
      rs.close();
      throw e;
    }
    rs.close();
  }

  // ***************************************************************************
  // ***************************************************************************

  /** getPreparedStatement. 
 * @throws SQLException */
  private PreparedStatement getPreparedStatement(String text, String attribute)
    throws SQLException {
    // See if we already have a query for this attribute
    PreparedStatement pStmt =
      (PreparedStatement) this.preparedStatements.get(attribute);
    // Statements are cached per attribute and built on the fallback DBConnection, so
    // createDatabaseConnection must have succeeded first; the cache lasts until a setter or
    // reconnect replaces the map.
    if (pStmt == null) {
      String sql = createSQL("?", attribute);
      log.info("Live Database Matcher Prepared Statement created: " + sql);

      // create the query
      pStmt = this.dbConnection.getConnection().prepareStatement(
        sql);
      this.preparedStatements.put(attribute, pStmt);
      // The row limit is set once when the statement is created; a later change reaches it only
      // after setMaximumResults clears the cache.
      pStmt.setMaxRows(this.maximumResults.intValue());
    }

    // Parameter 1 is bound again on every call, so one cached statement serves all texts for that
    // attribute.
    String searchPhrase = createSearchPhrase(text);
    log.debug("Live Database Prepared SQL sql token for \"" + attribute
      + "\": " + searchPhrase);

    // assign the text to the query
    pStmt.setString(1, searchPhrase);
    return pStmt;
  }

  /** getPreparedStatement. 
 * @throws SQLException */
  private PreparedStatement getPreparedStatement(
    Connection conn, String text, String attribute)
    throws SQLException {
    // Unlike the cached variant, builds a fresh statement on the given connection each time; the
    // caller owns it and must close it.
    PreparedStatement pStmt = null;

    String sql = createSQL("?", attribute);
    log.info("Live Database Matcher Prepared Statement created: " + sql);

    // create the query
    pStmt = conn.prepareStatement(sql);
    pStmt.setMaxRows(this.maximumResults.intValue());

    String searchPhrase = createSearchPhrase(text);
    log.debug("Live Database Prepared SQL sql token for \"" + attribute
      + "\": " + searchPhrase);

    // preparedStatements aren't cached...
    // assign the text to the query
    pStmt.setString(1, searchPhrase);
    return pStmt;
  }

  // ***************************************************************************
  // ***************************************************************************

  /**
   * Builds the select statement for attribute from the table, adding a like
   * condition when searchValue is not empty.
   */
  private String createSQL(String searchValue, String attribute) {
    // Example with the defaults (distinct on, no LOWER, no soundex), attribute name, table cities
    // and searchValue ?: select DISTINCT name from cities where name like ?.
    StringBuffer sql = new StringBuffer("select ");
    if (useDistinct.booleanValue()) {
      sql.append(DISTINCT);
      sql.append(" ");    	
    }
    sql.append(attribute);
    sql.append(" from ");
    sql.append(this.tableName);
    // A null or empty searchValue leaves out the where clause, selecting every value of the
    // column.
    if (searchValue != null && searchValue.length() > 0) {
      sql.append(" where ");
      // force it to be case insensitive
      if (this.forceCaseInsensitive.booleanValue()) {
        sql.append("LOWER(");
      }
      // LOWER is opened before SOUNDEX, so with both options the condition reads
      // LOWER(SOUNDEX(name)) like LOWER(SOUNDEX(?)).
      if (this.useSoundex.booleanValue()) {
        sql.append("SOUNDEX(");
      }
      sql.append(attribute);
      if (this.forceCaseInsensitive.booleanValue()) {
        sql.append(")");
      }
      if (this.useSoundex.booleanValue()) {
        sql.append(")");
      }
      sql.append(" like ");
      if (this.forceCaseInsensitive.booleanValue()) {
        sql.append("LOWER(");
      }
      if (this.useSoundex.booleanValue()) {
        sql.append("SOUNDEX(");
      }
      sql.append(searchValue);
      if (this.forceCaseInsensitive.booleanValue()) {
        sql.append(")");
      }
      if (this.useSoundex.booleanValue()) {
        sql.append(")");
      }
    }
    return sql.toString();
  }

  /** createSearchPhrase. */
  private String createSearchPhrase(String text) {
    // Empty or null text gives the bare %, which LIKE matches against any non-null value.
    if (text == null || text.length() == 0) {
      // empty string matches anything.. return %
      return "%";
    }

    // if this is used for inexact matches then add anything to the beginning or
    // end of the match string
    if (this.inexactMatch) {
      // inexactMatch takes precedence over matchType, e.g. ber becomes %ber%.
      return '%' + text + '%';
    }

    String searchPhrase = null;
    switch (this.matchType) {
    // match anywhere in the value
    case SUBSTRING_MATCH:
      // Substring match, e.g. ber becomes %ber%.
      searchPhrase = '%' + text + '%';
      break;
    // match the end of the value
    case SUFFIX_MATCH:
      // Suffix match, e.g. ber becomes %ber, which matches values ending in ber.
      searchPhrase = '%' + text;
      break;
    // match the start of the value
    default:
      // Every other matchType, including prefix, anchors the start, e.g. ber becomes ber%.
      searchPhrase = text + '%';
      break;
    }
    return searchPhrase;
  }

  // **protected void createDatabaseConnection()
  /** createDatabaseConnection. */
  synchronized protected boolean createDatabaseConnection() {
    // Reuses the fallback connection while it still has a JDBC connection; synchronized so
    // concurrent queries do not each build their own.
    if ((this.dbConnection != null)
      && (this.dbConnection.getConnection() != null)) {
      return true;
    }
    // Built from the current settings, so a setter's new value takes effect after
    // closeDatabaseConnection clears the old connection.
    this.dbConnection =
      new DBConnection(
        this.dataSourceName,
        this.databaseDriver,
        this.databaseURL,
        this.databaseUserName,
        this.databaseUserPassword);
    // Cached statements belong to the previous connection, so the cache is emptied along with it.
    this.preparedStatements = new HashMap();
    // A false result makes both performQuery methods log an error and return the shared empty
    // results.
    return this.dbConnection.open();
  }

  /** closeDatabaseConnection. */
  protected void closeDatabaseConnection() {
    // Does nothing when no fallback connection exists, so setters may call it at any time.
    if (this.dbConnection != null) {
      this.dbConnection.close();
      // When we close the connection we need to dump all the sql statements
      // they have queries on them..
      this.preparedStatements = new HashMap();
      // Clearing the reference makes the next createDatabaseConnection open a new connection
      // instead of reusing a closed one.
      this.dbConnection = null;
    }
  }

  /** finalize. */
  public void finalize() {
    // Closes the fallback connection when the matcher is garbage collected, if it was never closed
    // explicitly.
    if (dbConnection != null) {
      this.dbConnection.close();
    }
  }

  public void setMatcherName(String name) {
    this.matcherName = name;

    // default dataSourceName to the matcher name
    if (this.dataSourceName.length() == 0) {
      // The matcher name becomes the data source name only while none is set; a later name change
      // leaves an existing data source name alone.
      this.dataSourceName = name;
    }
  }

  // ***************************************************************************
  // ***************************************************************************

  public void setTableName(String tableName) {
    // Cached statement SQL names the table, so a new table clears the cache but keeps the
    // connection open.
    if (!this.tableName.equals(tableName)) {
      this.tableName = tableName;
      this.preparedStatements = new HashMap();
    }
  }

  public String getTableName() {
    return this.tableName;
  }

  public void setJDBCDriver(String driverName) {
    // Null-aware comparison, so setting the same value again keeps the current connection and its
    // cached statements.
    if (this.databaseDriver == null ? driverName != null : !this.databaseDriver.equals(driverName)) {
      this.databaseDriver = driverName;
      closeDatabaseConnection();
    }
  }

  public String getJDBCDriver() {
    return this.databaseDriver;
  }

  public void setDatabaseURL(String databaseURL) {
    if (this.databaseURL == null ? databaseURL != null : !this.databaseURL.equals(databaseURL)) {
      this.databaseURL = databaseURL;
      closeDatabaseConnection();
    }
  }

  public String getDatabaseURL() {
    return this.databaseURL;
  }

  public void setUserName(String userName) {
    if (this.databaseUserName == null ? userName != null : !this.databaseUserName.equals(userName)) {
      this.databaseUserName = userName;
      closeDatabaseConnection();
    }
  }

  public String getUserName() {
    return this.databaseUserName;
  }

  public void setUserPassword(String userPassword) {
    if (this.databaseUserPassword == null ? userPassword != null : !this.databaseUserPassword.equals(userPassword)) {
      this.databaseUserPassword = userPassword;
      closeDatabaseConnection();
    }
  }

  public String getUserPassword() {
    return this.databaseUserPassword;
  }

  public String getDataSourceName() {
    return (this.dataSourceName);
  }

  public void setDataSourceName(String newDataSourceName) {
    if (this.dataSourceName == null ? newDataSourceName != null : !this.dataSourceName.equals(newDataSourceName)) {
      this.dataSourceName = newDataSourceName;
      closeDatabaseConnection();
    }
  }

  public Boolean getUseSoundex() {
    return this.useSoundex;
  }

  public void setUseSoundex(Boolean useSoundex) {
    // The SQL embeds SOUNDEX, so a change closes the connection, and with it the cached
    // statements, forcing new SQL.
    if (!this.useSoundex.equals(useSoundex)) {
      this.useSoundex = useSoundex;
      closeDatabaseConnection();
    }
  }

  public Boolean getForceCaseInsensitive() {
    return (this.forceCaseInsensitive);
  }

  public void setForceCaseInsensitive(Boolean forceCaseInsensitive) {
    if (!this.forceCaseInsensitive.equals(forceCaseInsensitive)) {
      this.forceCaseInsensitive = forceCaseInsensitive;
      closeDatabaseConnection();
    }
  }

  public boolean equals(Object o) {
    // Superclass state is compared first; the checks below then compare the connection and query
    // settings, each with its own null case.
    if (!super.equals(o)) {
      return false;
    }

    if (!(o instanceof LiveDatabaseMatcher)) {
      return false;
    }

    LiveDatabaseMatcher that = (LiveDatabaseMatcher) o;

    // Each setting is compared as a pair: a null on one side only, or values that differ, makes
    // the matchers unequal.
    if ((this.dataSourceName == null) && (that.getDataSourceName() != null)) {
      return false;
    }
    if ((this.dataSourceName != null)
      && (!this.dataSourceName.equals(that.getDataSourceName()))) {
      return false;
    }
    if ((this.databaseURL == null) && (that.getDatabaseURL() != null)) {
      return false;
    }

    if ((this.databaseURL != null)
      && (!this.databaseURL.equals(that.getDatabaseURL()))) {
      return false;
    }

    if ((this.databaseDriver == null) && (that.getJDBCDriver() != null)) {
      return false;
    }

    if ((this.databaseDriver != null)
      && (!this.databaseDriver.equals(that.getJDBCDriver()))) {
      return false;
    }

    if ((this.databaseUserName == null) && (that.getUserName() != null)) {
      return false;
    }

    if ((this.databaseUserName != null)
      && (!this.databaseUserName.equals(that.getUserName()))) {
      return false;
    }

    if ((this.databaseUserPassword == null)
      && (that.getUserPassword() != null)) {
      return false;
    }

    if ((this.databaseUserPassword != null)
      && (!this.databaseUserPassword.equals(that.getUserPassword()))) {
      return false;
    }

    if ((this.tableName == null) && (that.getTableName() != null)) {
      return false;
    }

    if ((this.tableName != null)
      && (!this.tableName.equals(that.getTableName()))) {
      return false;
    }

    if ((this.forceCaseInsensitive == null) && (that.getForceCaseInsensitive() != null)) {
      return false;
    }

    if ((this.forceCaseInsensitive != null)
      && (!this.forceCaseInsensitive.equals(that.getForceCaseInsensitive()))) {
      return false;
    }

    if ((this.useSoundex == null) && (that.getUseSoundex() != null)) {
      return false;
    }

    if ((this.useSoundex != null)
      && (!this.useSoundex.equals(that.getUseSoundex()))) {
      return false;
    }

    // Reads the other matcher's field directly, not through its getter.
    if ((this.usePreparedStatement == null)
      && (that.usePreparedStatement != null)) {
      return false;
    }

    if ((this.usePreparedStatement != null)
      && (!this.usePreparedStatement.equals(that.usePreparedStatement))) {
      return false;
    }

    return true;
  }

  public Boolean getUsePreparedStatement() {
    return usePreparedStatement;
  }

  public void setUsePreparedStatement(Boolean usePreparedStatement) {
    // Takes effect on the next query without a reconnect, because performQuery reads this flag for
    // each token.
    this.usePreparedStatement = usePreparedStatement;
  }
  
  public Integer getMaximumResults() {
	    return maximumResults;
  }

  public void setMaximumResults(Integer maximumResults) {
	// A new limit closes the connection and empties the statement cache, because cached statements
	// get their row limit only when created.
	if (! this.maximumResults.equals(maximumResults))
	{
		this.maximumResults = maximumResults;
		closeDatabaseConnection();
	}
  }
  
  public Boolean getUseDistinct() {
	    return useDistinct;
  }
  
  public void setUseDistinct(Boolean useDistinct) {
	// DISTINCT is part of the cached SQL text, so a change forces the statements to be rebuilt
	// through a reconnect.
	if (! this.useDistinct.equals(useDistinct))
	{
		this.useDistinct = useDistinct;
		closeDatabaseConnection();
	}
  }
  
}
// ***************************************************************************
// ***************************************************************************
