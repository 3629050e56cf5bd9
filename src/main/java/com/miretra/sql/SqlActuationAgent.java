package com.miretra.sql;

import com.miretra.core.kernel.RunParameters;
import com.miretra.core.nlp.text.action.ActuationError;
import com.miretra.core.nlp.text.action.CommandActuation;
import com.miretra.core.nlp.text.action.EntityActuation;
import com.miretra.core.nlp.text.action.InterpretationActuation;
import com.miretra.core.nlp.text.action.ObjectActuation;
import com.miretra.core.nlp.text.action.ObjectResultsActuation;
import com.miretra.core.nlp.text.action.ResultsActuation;
import com.miretra.core.nlp.text.action.SqlTable;
import com.miretra.core.nlp.text.action.XmlActuation;
import com.miretra.dbExtensions.DBConnection;
import com.miretra.explanation.ExplanationEngine;
import com.miretra.explanation.TranslationInfo;
import com.miretra.hint.HintActuationAgent;
import com.miretra.utils.log.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SqlActuationAgent extends HintActuationAgent {
    public static final String GENERATE_RESULTS = "GenerateResults";
    public static final String QUOTE_SQL = "QuoteSQL";    
    public static final String EXECUTE_SQL = "ExecuteSQL";
    public static final String DISPLAY_SQL = "DisplaySQL";
    public static final String SQL_TAG = "SqlTag";
    public static final String DATA_SOURCE_NAME = "DataSourceName";
    public static final String DATABASE_DRIVE = "JDBCDriver";
    public static final String SQL_PROPERTIES = "/resources/sql.properties";
    public static final String DATABASE_URL = "DatabaseURL";     
    public static final String DATABASE_USER_NAME = "UserName";
    public static final String DATABASE_USER_PASSWORD = "UserPassword";
    public static final String DEFAULT_STRING_MATCH_TYPE = "DefaultStringMatchType";
    public static final String PERFORM_RELATED_OBJECT_SEARCH = "PerformRelatedObjectSearch";        
    public static final String MAX_RESULTS_MSG = "MaximumResultsMessage";  
    private static final HashMap EMPTY_MAP = new HashMap();
    protected static final LogManager logger = new LogManager(SqlActuationAgent.class);

    //For Metadata retrieval
    protected String dataSourceName = "";
    protected String databaseDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
    protected String maximumResultsMessage = "Your query found too many results. You can narrow down your search with a follow up query.";

	/** Filter Translation properties constants **/    
    public static final String DISPLAY_PREFIX = "display.";
    /** maps key from "sql.properties" file to translations **/
    private static HashMap filterTranslations = new HashMap();
    /** maps table name from "sql.properties" file to the list of columns to display **/
    private static HashMap displayColumns = new HashMap();
    /** properties read from "sql.properties" **/
    private static Properties sqlProperties = new Properties();    
    static {
	    	//Read in Properties
	    	InputStream propsIn = RunParameters.class.getResourceAsStream(
	    			SQL_PROPERTIES);
	    	if (propsIn != null) {
	    		try {
	    			sqlProperties.load(propsIn);
	    		} catch (IOException ioe) {
	    			logger.error("Error accessing " + SQL_PROPERTIES + ": "
	    					+ ioe);
	    		}
	    		try {
	    			propsIn.close();
	    		} catch (java.io.IOException ioe) {
	    			logger.error("Error accessing " + SQL_PROPERTIES + ": "
	    					+ ioe);
	    		}
	    	}

	    	parseSqlProperties();    	
    }
    
    /**
     * Keys starting with "display." map a table name to the columns shown for it, in order.
     * Repeated column names are dropped with a warning. Every other key is taken as a filter
     * translation.
     */
    private static void parseSqlProperties() {
		Enumeration keys = sqlProperties.keys();
		for (; keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) sqlProperties.get(key);
			
			if (key.startsWith(DISPLAY_PREFIX)) {
				//If key is 'DISPLAY_PREFIX' entry - then parse out columns to display
				//and store those
				StringTokenizer st = new StringTokenizer(value, ",");
				List displayTokens = new ArrayList();
				while(st.hasMoreElements()) {
					String tok = st.nextToken().trim();
					if (displayTokens.contains(tok)) {
						logger.warn("Duplicate column name in sql.properties - ignoring");						
						continue;
					}
					displayTokens.add(tok);
				}
				// The map key is the table name with the prefix removed. For example,
				// "display.Orders" is stored under "Orders".
				displayColumns.put(key.substring(DISPLAY_PREFIX.length()), displayTokens);
			} else {
			    /** Translations of filters and their description **/
				filterTranslations.put(key, value);
			}
		}
    }    
    
    //Properties
     protected String databaseURL = "jdbc:odbc:";
     protected String databaseUserName = "";
     protected String databaseUserPassword = "";
     protected Boolean performRelatedObjectSearch = Boolean.TRUE;
	 protected Boolean generateResults = Boolean.TRUE;
     protected Boolean executeSQL = Boolean.TRUE;
     protected Boolean displaySQL = Boolean.TRUE;
     protected Boolean quoteSQL = Boolean.TRUE;  
     protected String sqlTag = "SQL";
     
     
    // Plugin state
    protected SqlEngine sqlEngine; 
    protected transient DBConnection dbConnection;
 
    @Override
	public Vector getPropertyNames() {
        Vector propertyNames = super.getPropertyNames();

        propertyNames.addElement(GENERATE_RESULTS);
        propertyNames.addElement(EXECUTE_SQL);
        propertyNames.addElement(DISPLAY_SQL);
        propertyNames.addElement(SQL_TAG);
        
        //Retrieval
        propertyNames.addElement(DATA_SOURCE_NAME);
        propertyNames.addElement(DATABASE_DRIVE);
        propertyNames.addElement(DATABASE_URL);
        propertyNames.addElement(DATABASE_USER_NAME);        
        propertyNames.addElement(DATABASE_USER_PASSWORD);        
        propertyNames.addElement(QUOTE_SQL);
        propertyNames.addElement(DEFAULT_STRING_MATCH_TYPE);        
        propertyNames.addElement(PERFORM_RELATED_OBJECT_SEARCH);
        propertyNames.addElement(MAX_RESULTS_MSG);               
        
        return propertyNames;
    }
      
    @Override
	public Vector handleActuation(XmlActuation actuation) {
        if(sqlEngine == null){
            sqlEngine = new SqlEngine(networkTable);
        }
                
        //examine Actuation - if we find things we can find in database then build
        // the results
        if (generateResults && actuation instanceof InterpretationActuation) {
            InterpretationActuation interpActuation = (InterpretationActuation) actuation;
            Vector comActuations = interpActuation.getCommands().getCommandActuations();

            // Check to make sure there is only one command
            if (comActuations.size() != 1) {
            	if (comActuations.size() == 0) {
            		logger.warn("No command found for SQL generation");
            	} else {
            		logger.warn("More than one command found, so no SQL generation performed");
            	}
                return super.handleActuation(actuation);
            }

            // We know that the list has only one command, as if it didn't, we
            // would've quit
            CommandActuation comAct = (CommandActuation) comActuations.get(0);
            Vector entActs = comAct.getEntityActuations();

            // Only handle if top level has one entity only; no SQL statements
            // are generated from ambiguous interpretations.
            if (entActs.size() != 1
                    || ((EntityActuation) entActs.get(0)).isAmbiguous()) {
                return super.handleActuation(actuation);
            }
            EntityActuation entAct = (EntityActuation) entActs.get(0);

            // if entity is not an Object Actuation then move on.
            if (!(entAct instanceof ObjectActuation)) {
                return super.handleActuation(actuation);
            }

            ResultsActuation resAct = new ResultsActuation();
            // Should be same command actuation we are operating on.
            resAct.setCommand(comAct.getTag());

            // Add results for specified Entity
            sqlEngine.getFindSql((ObjectActuation) entAct);

            List tables = sqlEngine.getTables(); 
       
            buildResultsActuation((ObjectActuation) entAct, resAct, comAct);

            if (performRelatedObjectSearch) {
                
                //Dont do first table - it is entact original table.
                int numTables = tables.size();
                // Index 0 is the table of the top-level entity, which has already been handled
                // above. Only the joined tables that record a creating ObjectActuation get their
                // own results.
                for (int i=1; i < numTables; i++) {
                    
                    ObjectActuation resObjActuation = ((SqlTable) tables.get(i)).getCreatingObjectActuation();                         
                    if (resObjActuation != null) {
                       buildResultsActuation(resObjActuation, resAct, comAct);
                    }
                }
            }
            interpActuation.setResults(resAct, comAct);
        }
        return super.handleActuation(actuation);
    }

    /**
     * Calls the engine to get the SQL statement, executes it, and if necessary, adds the
     * results to the specified ResultsActuation  
     * @param actuation is the objectActuation that "caused" this ObjectResults actuation to be created 
     * @param resActuation is the overall ResultesActuatoin we are building.
     * @param commandAct is the commandActuation that "caused" this resultsActuation and ObjectResultsActuation to be Created
     */
    protected void buildResultsActuation(ObjectActuation actuation, ResultsActuation resActuation, CommandActuation commandAct) {

        String statement = sqlEngine.getFindSql(actuation);   
        
        //Add SQL Statemnt to Display List
        XmlActuation execActuation = new XmlActuation();
        execActuation.setTag(getSqlTag());
        if (statement != null) {
           execActuation.addCData(statement);
        }
        
        //Add actual results if necessary
        if (executeSQL) {

           Statement myStatement;
           myStatement = this.performQuery(statement);
           // No statement means an empty SQL string, no connection or an execution error. In each
           // case nothing is added, not even the SQL display.
           if (myStatement == null) {
                return;
           }
           // Subclasses may replace the statement here to enforce query limits. Whatever is
           // returned is read and then closed.
           myStatement = performResultSizeCheck(actuation, myStatement, statement);
           try {
               ResultSet myResults = myStatement.getResultSet();
               processResultSet(actuation, resActuation, myResults, execActuation);
		       myStatement.close();		       
		   } catch(SQLException sqle) {
		       logger.warn(sqle.getMessage());
		       // The statement is closed on this path too; an error from that close is ignored.
		       try {
		           myStatement.close();
		       } catch (SQLException mayIgnore) {}
		   }	
        //Otherwise just impact display list	
        } else if (displaySQL) {
           ObjectResultsActuation objResultsActuation = new ObjectResultsActuation(actuation);
           objResultsActuation.addExecutionActuation(execActuation);
           resActuation.addObjectResults(objResultsActuation);
        }
    }
    
    /** 
     * This method can be overloaded by subclasses to implement any query limits.
     * Its returns the passed in statement unless the subclasses overloads it.
     * @param actuation
     * @param myStatement
     * @param statement
     * @return the statement whose results are processed
     */
    protected Statement performResultSizeCheck(ObjectActuation actuation, Statement myStatement, String statement) {
	   return myStatement;
    }

    private void processResultSet(ObjectActuation objectActuation, ResultsActuation resActuation, ResultSet myResults, XmlActuation execActuation) {
        if (myResults == null) {
            return;
        }

        int columnCount = 0;
        int object_count = 0;


        ObjectResultsActuation objResultsActuation = new ObjectResultsActuation(objectActuation);
        resActuation.addObjectResults(objResultsActuation);

        if (displaySQL) {
            objResultsActuation.addExecutionActuation(execActuation);
        }
        
        //Get fieldInfo
        List tables = sqlEngine.getTables();
        List fieldInfoList = new ArrayList();
        List orderedList;
        try {
	        ResultSetMetaData rsmd = myResults.getMetaData();
			columnCount = rsmd.getColumnCount();

			String table_name = null;
			SqlTable myTable = null;
			String interpretationPath = "";	
			// Map is used for displaying fields - set those with colNames in list
			// to look the same <columnName, displayColNames >
			List displayNameList = null;	
			
			SqlFieldInfo info;
			int tableCount = 0;
			// Columns are assumed to come grouped by table, in the same order as
			// sqlEngine.getTables(). Each time the table name changes, the next SqlTable is used
			// for the interpretation path, and that table's display list is used. If the result
			// has more table runs than tables, myTable stays on the last one.
			for (int i = 0; i < columnCount; i++) {
			    if (table_name == null) {
			        table_name = rsmd.getTableName(i+1);
			        if (tableCount < tables.size()) {
			            myTable = (SqlTable) tables.get(tableCount);
			        }
					if (myTable != null) {
						interpretationPath = myTable.getInterpretationPath();
					}
					displayNameList = (List) displayColumns.get(table_name);
			    } else {
			        if (!table_name.equals(rsmd.getTableName(i+1))) {
			            table_name = rsmd.getTableName(i+1);
			            tableCount++;
				        if (tableCount < tables.size()) {
				            myTable = (SqlTable) tables.get(tableCount);
				        }						    
			            if (myTable != null) {
				           interpretationPath = myTable.getInterpretationPath();
			            } else {
			                log.warn("Extra table found in results");
			                interpretationPath = "";
			            }						
			            displayNameList = (List) displayColumns.get(table_name);
			        }
			    }
				TranslationInfo ti = ExplanationEngine.getTranslationInfo(
						interpretationPath + " " + rsmd.getColumnName(i+1),
						filterTranslations, EMPTY_MAP);				
		
				//Check for display inclusion or addition "addedForm" fields (i.e. form fields) both
				// retrieved and not retrieved
				int displayOrder = -1;
				boolean showField = false;
				boolean addedForm = false;	
				// A column of the actuation's own table is a form field candidate unless it is the
				// primary key. Where the table has a display list in sql.properties, the block below
				// clears the flag unless the list names the column plainly or form-prefixed.
				addedForm = objectActuation.getTableName().equals(table_name) && !objectActuation.getPrimaryKey().equals(rsmd.getColumnName(i+1)); 
				if (displayNameList != null) { //checks for field presence in sql.properties
					// checks for original column name
					displayOrder = displayNameList.indexOf(ti.getFullFilterKey());
					if (displayOrder != -1) {
						showField = true;
					} else {
					    // Check for duplicated form field as well (concat of original column name)
						displayOrder = displayNameList.indexOf(SqlFieldInfo.addformPrefix(ti.getFullFilterKey())); //checks to see if it is a form field
						if (addedForm && displayOrder != -1) {
							addedForm = true;
						} else {
						    addedForm = false; //Not a duplicate form field
						}
					}
				}
						
				// Columns not named in sql.properties sort after every listed column.
				if (displayOrder == -1) {
						displayOrder = Integer.MAX_VALUE;
				}
				
			    info = new SqlFieldInfo(rsmd.getColumnName(i+1), rsmd.getTableName(i+1), ti.getTranslation(),
						rsmd.getColumnTypeName(i+1), showField, displayOrder, addedForm);		             
			    
			 	
				fieldInfoList.add(info);
			}			

			//Sort and fix ordering depending on sql.properties inclusion
			orderedList = new ArrayList(fieldInfoList);
			// SqlFieldInfo's ordering puts fields listed in sql.properties first, by their index
			// there. Unlisted fields carry Integer.MAX_VALUE and so come after them. The loop
			// below then replaces those ranks with the dense positions 0..n-1 that
			// addResultInOrder uses as list indexes.
			Collections.sort(orderedList);
			for (int i=0; i < orderedList.size(); i++) {
				((SqlFieldInfo)orderedList.get(i)).setOrder(i);
			}
			
		} catch (SQLException sqle) {
		    //Give up.		    
			handleError("Error processing SQL results: " + sqle.getMessage());
			try {
				myResults.close();
			} catch (SQLException sqle1) { 				
				handleError("Error processing SQL results: " + sqle1.getMessage());				
			}
			return;			
		}	
		
		    
		//At this point we have a properly ordered fieldInfoList	        
		try {	    
		    
			// Rows are read only while fewer than maxResults have been taken; the statement was
			// capped at maxResults + 1 rows, so the extra row, if any, is left for the check after
			// the loop.
			for (; object_count < maxResults.intValue() && myResults.next(); ) {
	            object_count++;
		        
		       //We have an ordered list. - we ignore other order issues
		            
		       List objectData = new ArrayList(columnCount); // new result row
		       // fill values with empty string just in case we get missing columns
		       for (int i = 0; i < columnCount; i++) {
		           // Each slot is pre-filled with an empty string so that a column whose field
		           // info is rejected still leaves a value at its position.
		           objectData.add(""); //used in case resultset returns less than full
		       }

		       //Uses Metatada from db.
		       for (int i = 1; i < columnCount + 1; i++) {                
		           Object valObj = myResults.getObject(i);
		           String val;
		           if (valObj == null) {
		               val = "";
		           } else {
		               val = valObj.toString().trim();
		           }
		           // Values are stored at the field's sorted display position, not at its result
		           // set column position. fieldInfoList is in column order, and each of its
		           // entries got its order from the sort of orderedList.
		           addResultInOrder((SqlFieldInfo) fieldInfoList.get(i-1), objectData, val);
		       }
		       // OK, now we have one result row. Put it in our table
		       objResultsActuation.addRecord(objectData);
		    }  //For
		    
		    // A row still left after maxResults have been read means the query hit the cap, so the
		    // "too many results" message is attached. With maxResults 50, a 51st row triggers it.
		    if (myResults.next()) {
		        objResultsActuation.setMaximumRecordMsg(getMaximumResultsMessage());
		    }
		    
		} catch (SQLException sqle) {
			handleError("Error processing SQL results: "
					+ sqle.getMessage());			                    
		} finally {
			    try {
			    	myResults.close();
			    } catch (SQLException sqle) {
			    	handleError("Error processing SQL results: "
			    					+ sqle.getMessage());						    	
			    }
		}
				
		
		//Set final field info in the sorted display order
		objResultsActuation.setFieldInfo((SqlFieldInfo[]) orderedList.toArray(new SqlFieldInfo[orderedList.size()]));
    }

    
    /**
     * This method adds the result in the proper order to the List being used as the result buffer
     * @param fieldInfo a SqlFieldInfo representing the field we are adding
     * @param objectData the list where we want to add it
     * @param val the string value of the result we are adding
     */
    private void addResultInOrder(SqlFieldInfo fieldInfo, List objectData, String val) {
        
        if ((fieldInfo == null) || (fieldInfo.getOrder() < 0) || (fieldInfo.getOrder() >= objectData.size())) {
            // Orders outside the row's bounds are logged and skipped, leaving the slot's empty
            // string in place.
            handleError("got invalid field info");
            return;
        } 
        
        objectData.set(fieldInfo.getOrder(), val);
    }
  
    /** Given a sql statement (a select statement presumably), this method will execute it
     * @param sql the actual sql statement to be executed
     * @return the executed Statement, or null if the statement is empty, no connection
     *         could be opened or the statement could not be executed.
     */
    public Statement performQuery (String sql) {
        if (sql == null || sql.length() == 0) {
            return null;
        }
        
        //connect to db
        if (!createDatabaseConnection()) {
            handleError("Unable to open connection to datasource "
					+ dataSourceName + " using URL " + databaseURL
					+ " and driver " + databaseDriver);
			return null;
        }
        
        Statement s = null;
        try {             
            s = dbConnection.getConnection().createStatement();        
            // One row more than maxResults is fetched so processResultSet can tell that the limit
            // was passed without counting every row.
            s.setMaxRows(maxResults.intValue() + 1);      
            s.execute(sql);
            logger.info("Successfully executed SQL statement: " + sql);
            return s;
        } catch (SQLException sqle) {
            handleError("Unable to execute the SQL statement: " + sql + ".\nGot error: "
				+ sqle.getMessage());    
            // The statement is closed, since no caller gets it; an error from that close is ignored.
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException mayIgnore) {}
			return null;
        }
    }
         
    /**
     * The connection is opened lazily and kept for reuse. A failed open, or a wrapper whose
     * connection has gone, resets the field to null so the next call tries again.
     */
    protected synchronized boolean createDatabaseConnection() {
        if (dbConnection == null) {
            dbConnection = new DBConnection(dataSourceName,
                    databaseDriver, databaseURL, databaseUserName,
                    databaseUserPassword);
            if (!dbConnection.open()) {
                dbConnection = null;
                return false;
            }
            return true;
        }
        if (dbConnection.getConnection() == null) {
            dbConnection = null;            
            return false;
        }
        return true;
    }
    
    protected void closeDatabaseConnection() {
        if (dbConnection != null) {
            dbConnection.close();
            dbConnection = null;
        }        
    }
	

    @Override
	public void finalize() {
       if (dbConnection != null) {
           dbConnection.close();
       }
    }
    
      
    //AgentProperties (JDBC driver/ConnectionString)
    public void setJDBCDriver(String dbDriver) {
        // Changing any connection setting closes the open connection, so the next query reconnects
        // with the new values. Setting the same value again keeps the connection.
        if (!databaseDriver.equals(dbDriver)) {
            databaseDriver = dbDriver;
            closeDatabaseConnection();
        }
    }
    
    public String getJDBCDriver() {
        return databaseDriver;
    }        
    
    public void setDatabaseURL(String url) {
        if (!databaseURL.equals(url)) {
            databaseURL = url;
            closeDatabaseConnection();
        }

    }
    
    public String getDatabaseURL() {
        return databaseURL;
    }        
    
    public void setUserName(String userName) {
        if (!databaseUserName.equals(userName)) {
            this.databaseUserName = userName;
            this.closeDatabaseConnection();
        }
    }
    
    public String getUserName() {
        return databaseUserName;
    }
    
    public void setUserPassword(String userPassword) {
        if (!databaseUserPassword.equals(userPassword)) {
            this.databaseUserPassword = userPassword;
            this.closeDatabaseConnection();            
        }
    }

    public String getUserPassword() {
        return databaseUserPassword;
    }
            
    //User defined Data Source name
    public String getDataSourceName() {
        return dataSourceName;
    }
        
    public void setDataSourceName(String dsn) {
        if (!dataSourceName.equals(dsn)) {
            dataSourceName = dsn;
            this.closeDatabaseConnection();
        }
    }
                
    public Boolean getPerformRelatedObjectSearch() {
        return performRelatedObjectSearch;
    }
    
    public void setPerformRelatedObjectSearch(Boolean performRelated) {
        performRelatedObjectSearch = performRelated;
    }
    public Boolean getGenerateResults() {
        return generateResults;
    }
    
    public void setGenerateResults(Boolean generate) {
        generateResults = generate;
    }
            
    public String getMaximumResultsMessage() {
        return maximumResultsMessage;
    }

    public void setMaximumResultsMessage(String string) {
        maximumResultsMessage = string;
    }

    public Boolean getDisplaySQL() {
        return displaySQL;
    }
    
    public void setDisplaySQL(Boolean flag) {
        displaySQL = flag;
    }
    
    public Boolean getExecuteSQL() {
        return executeSQL;
    }
    
    public void setExecuteSQL(Boolean flag) {
        executeSQL = flag;
    }
    
    public String getSqlTag() {
        return sqlTag;
    }
    
    public void setSqlTag(String tag) {
        sqlTag = tag;
    }
                        
    public Boolean getQuoteSQL() {
        return quoteSQL;
    }
    
    /**
     * A null value is ignored. The flag is also pushed to SqlTable as a static setting, so it
     * applies to every SqlTable, not only this agent's.
     */
    public void setQuoteSQL(Boolean quote) {
        if (quote == null) {
            return;
        }
        quoteSQL = quote;
        SqlTable.setQuoteSQL(quoteSQL);               
    }
            
    private void handleError(String msg) {
       logger.error(msg, new ActuationError(msg));
    }
}
