package com.miretra.liveInterpretation;

import com.miretra.core.agents.FileProperty;
import com.miretra.core.converter.PropertyEditInfo;
import com.miretra.core.kernel.RunParameters;
import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.DomainDefaults;
import com.miretra.core.nlp.text.FileBasedSynonymTable;
import com.miretra.core.nlp.text.Synonym;
import com.miretra.core.nlp.text.SynonymList;
import com.miretra.core.nlp.text.SynonymTarget;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.core.nlp.text.TextToken;
import com.miretra.core.nlp.text.action.LiveInterpretationErrorActuation;
import com.miretra.exceptions.DataSourceException;
import com.miretra.sdk.gui.agenteditor.MatcherPanel;
import com.miretra.utils.FileUtil;
import com.miretra.utils.StringUtil;
import com.miretra.utils.log.LogManager;
import com.isdduk.framework.HubFacade;
import com.isdduk.framework.config.HubConfig;
import com.omniq.HubAssistant;
import com.omniq.query.NQueryParameters;
import com.omniq.query.QueryManager;
import com.omniq.query.ResultDocument;
import com.omniq.query.ResultParagraph;
import com.omniq.query.ResultSet;
import com.omniq.repository.DocumentGroup;
import com.omniq.repository.DocumentGroupManager;
import com.omniq.repository.DocumentStoreAddress;
import com.omniq.repository.DocumentStoreInfo;
import com.omniq.repository.DocumentStoreManager;
import com.omniq.repository.NoSuchDocumentGroupException;
import com.omniq.repository.db.DBDocumentStoreOptions;
import com.omniq.repository.db.JDBCOptions;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/****************************************************
 * Performs lookup in an index created
 * by a Sybase Search variant Hub.
 */
public class SybaseSearchLiveMatcher extends LiveDatabaseMatcher
{
  protected static LogManager log = new LogManager(SybaseSearchLiveMatcher.class.getName());

  protected static HubFacade hubFacade = null;
  protected static HubAssistant hubAssistant = null;

  protected static String HUB_LOCAL = "hub.local";
  protected static String HUB_ID = "hub.id";
  protected static String HUB_HOST = "hub.host";
  protected static String HUB_PORT = "hub.port";
  protected static String HUB_BIND_NAME = "hub.bindName";
  protected static String SYBASE_SEARCH_NOISE_FILE = "sybase.search.noise.file";

  protected static Boolean hubLocal = false;
  protected static Integer hubId = 990;
  protected static String hubHost = "127.0.0.1";
  protected static Integer hubPort = 7000;
  protected static String hubBindName = "Hub";
  protected static Set sybaseSearchNoiseTokens = new HashSet();

  public static String DOCUMENT_STORE_MANAGER_ID = "DocumentStoreManagerId";
  public static String DATABASE_HOST = "DatabaseHost";
  public static String DATABASE_PORT = "DatabasePort";
  public static String PRIMARY_KEY = "PrimaryKey";
  public static String SYNONYM_FILE = "SynonymFile";
  public static String AUTO_PARTIAL_INDEX = "AutoPartialIndex";

  protected static Boolean indexingEnabled = true;

  // static initializer
  static {
    String hubLocalProperty = RunParameters.getDeployProperty(HUB_LOCAL);
    // Only the exact string "true" turns on local mode; any other value keeps false.
    if (hubLocalProperty != null && hubLocalProperty.equals(Boolean.TRUE.toString())) {
      hubLocal = true;
    }

    String hubIdProperty = RunParameters.getDeployProperty(HUB_ID);
    if (hubIdProperty != null) {
      try {
		hubId = Integer.parseInt(hubIdProperty);
      } catch (IllegalArgumentException iae) {
	  	// then we keep the default
	  }		
	}

    String hubHostProperty = RunParameters.getDeployProperty(HUB_HOST);
    if (hubHostProperty != null) {
		hubHost = hubHostProperty;
	}

    String hubPortProperty = RunParameters.getDeployProperty(HUB_PORT);
    if (hubPortProperty != null) {
      try {
		hubPort = Integer.parseInt(hubPortProperty);
      } catch (IllegalArgumentException iae) {
	  	// then we keep the default
	  }
	}

    String hubBindNameProperty = RunParameters.getDeployProperty(HUB_BIND_NAME);
    if (hubBindNameProperty != null) {
		hubBindName = hubBindNameProperty;
	}

    // Now attempt to read in the sybase search noise tokens file
    String noiseFileProperty = RunParameters.getDeployProperty(SYBASE_SEARCH_NOISE_FILE);
    if (noiseFileProperty != null) {
      if (!RunParameters.absolutePath(noiseFileProperty)) {
        // A relative noise file path is resolved against the run root directory.
        noiseFileProperty = RunParameters.getRootDirectory() + RunParameters.SEPERATOR + noiseFileProperty;
      }
	  try {
			String fileContents = FileUtil.loadFileInfo(noiseFileProperty);
			StringTokenizer tokenizer = new StringTokenizer(fileContents, "\n");
			while (tokenizer.hasMoreTokens()) {
		  		String noiseToken = tokenizer.nextToken().trim();
		  		// Lines starting with '#' are skipped, and text after a '#' on a line is removed;
		  		// the tokens left are stored in lower case so later lookups do not depend on case.
		  		if (noiseToken.startsWith("#")) continue;
		  		int indexOfComment = noiseToken.indexOf("#");
		  		if (indexOfComment != -1) noiseToken = noiseToken.substring(0, indexOfComment).trim();
		  		if (noiseToken.length() > 0) {
			  		sybaseSearchNoiseTokens.add(noiseToken.toLowerCase());
		  		}			 	
		  	}   			
		} catch (IOException ie) {
	 		log.error("Unable to load the Sybase Search Noise File defined in deploy.properties from location "+noiseFileProperty);
		}
	} else {
      log.warn("No Sybase Search Noise File found in deploy.properties");
	}	

    listSorter = new ListSorter();
  }

  public static void setIndexingEnabled(Boolean indexingEnabled) {
    SybaseSearchLiveMatcher.indexingEnabled = indexingEnabled;
  }

  /**
   * Creates the shared Hub connection on the first call and reuses it after that; the
   * check-then-create is not synchronized.
   */
  protected static HubAssistant getHubAssistant() throws RemoteException
  {
	if (hubAssistant == null) {
      HubConfig config = new HubConfig(hubLocal,
  						   hubId,
  						   hubHost,
  						   hubPort,
  						   hubBindName);
      hubFacade = new HubFacade(config, 1);
      hubAssistant = new HubAssistant(hubFacade);
	}
    return hubAssistant;
  }

  protected Integer documentStoreManagerId = new Integer(122);
  protected String databaseHost = "localhost";
  protected Integer databasePort = new Integer(3306);
  protected String primaryKey = "ID";
  protected FileProperty synonymFile = new FileProperty();
  protected Boolean autoPartialIndex = Boolean.TRUE;

  /**
   * map used to cache Query Parameters for each search field
   * search field name to NQueryParameters
   */
  protected Map queryParamCache = new HashMap();
  /**
   * map used to cache results for each matched token.
   * data store name -> (token -> List of ResultMatches)
   */
  protected Map tokenMatches = new HashMap();
  /**
   * map used to store the individual tokens that may be in a search token string, token
   * (token group) to List of TextToken
   */
  protected Map tokenGroupSearchTokens = new HashMap();
  /**
   * map used to record whether each search token is a composite (multi word) token
   * token to Boolean
   */
  protected Map compositeSearchTokens = new HashMap();
  /**
   * map used to cache a pattern that may be used to determine if a sybase match is valid
   * token (token group) to Pattern
   */
  protected Map noiseRegExPatternCache = new HashMap();
  /**
   * maps each token group word to a string containing all relevant synonyms
   */
  protected Map synonymMap = new HashMap();

  protected boolean initialized = false;
  protected static ListSorter listSorter;

  /**
   * Connects to the Hub on construction; a failure is logged and the Hub is tried again when it is
   * next used.
   */
  public SybaseSearchLiveMatcher() {
    super();
    matchType = SUBSTRING_MATCH;
    maxAdjacentTokens = 4;
    minTokenSize = 2;
    databaseUserName = "DBA";
    databaseUserPassword = "sql";

    inexactMatch = Boolean.TRUE;
    try {
      getHubAssistant();
    } catch (RemoteException re) {
	String msg = "Unable to connect to the Hub: "+re.getMessage();
	log.error(msg, new LiveInterpretationErrorActuation (msg));
    }
  }

  /**
   * Ensures that the document stores have been created and that they are up-to-date
   * checks the Hub and if the necessary document stores do not exist, they are created
   */
  protected void setupDocumentStore() {
    // Runs once until a setter that affects the stores resets initialized; on any early error
    // return the flag stays false, so the setup is tried again on the next query.
    if (initialized) return;
    if (liveInterpretationDefintionStore == null) {
   	   String msg = "No live interpretation data defined";
       log.error(msg, new LiveInterpretationErrorActuation (msg));
       return;
	}		
    if (documentStoreManagerId == null) {
   	   String msg = "No documentStoreManagerId defined";
       log.error(msg, new LiveInterpretationErrorActuation (msg));
       return;
	}		 
    DocumentStoreManager documentStoreManager = null;
    try {
		documentStoreManager = getHubAssistant().getDocumentStoreManager(documentStoreManagerId);
		if (documentStoreManager == null) {
   	      String msg = "createDBDocumentStore:  docStoreManagerId = " + documentStoreManagerId + " returned null DBDocumentStoreManager";
          log.error(msg, new LiveInterpretationErrorActuation (msg));
		  return;
		}		
		// The manager type must equal 14; any other type stops the setup here.
		if (documentStoreManager.getType() != 14) {
   	      String msg = "createDBDocumentStore:  docStoreManagerId = " + documentStoreManagerId + " is not a DBDocumentStoreManager";
          log.error(msg, new LiveInterpretationErrorActuation (msg));
   		  return;
		}	
	} catch (RemoteException re) {
   	        String msg = "Unable to access document store mananger with id "+documentStoreManagerId+": "+re.getMessage();
 			log.error(msg, new LiveInterpretationErrorActuation (msg));
			return;
	}
	// now extract the search fields and create a document store for each
	Vector searchFields = liveInterpretationDefintionStore.getSearchFields();
	List docStoreIds = new ArrayList();
	for (int i = 0; i < searchFields.size(); i++) {
	  if ((searchFields.get(i) == null) || searchFields.get(i).toString().length() == 0) continue;
	  // Store names follow datasource_table_column, for example "shop_Items_NAME"; the same name
	  // is used for the document group.
	  String documentStoreName = getDataSourceName() + "_" + getTableName() + "_" + searchFields.get(i).toString();
	  try {
    	DocumentStoreInfo documentStoreInfo = getDBDocumentStore(documentStoreManager, documentStoreName, searchFields.get(i).toString());
    	if (documentStoreInfo != null)
       		docStoreIds.add(new Integer(documentStoreInfo.getAddress().getStoreId()));
      }	catch (RemoteException re) {
   	        String msg = "Error accessing the Document Store \""+documentStoreName+"\" "+re.getMessage();
			log.error(msg, new LiveInterpretationErrorActuation (msg));
			// A remote error on one field stops the whole setup, and the fields after it are not
			// processed.
			return;
      }
	}
	// now we have everything the document store manager has a reference to, perform partial indexes if required
	if (autoPartialIndex && docStoreIds.size() > 0) {
      try	{
		String name = getMatcherName();
		if (name == null) name = "SybaseSearch";
		if (SybaseSearchLiveMatcher.indexingEnabled) {
          DocStoreIndexerThread indexerThread = new DocStoreIndexerThread(name);
          indexerThread.setDocumentStoreManagerId(documentStoreManagerId);
          indexerThread.addDocStoreIds(docStoreIds);
          indexerThread.start();
		}
      }	catch (Exception e) {
	    	log.error("Unable to create thread to perform partial indexing " + e.getMessage());
		}
	}
	// Set even if starting the indexer thread failed, so indexing is not tried again until a
	// setting changes.
	initialized = true;
  }

  /**
   * Creates or updates the document store
   *
   * @param documentStoreManager the Document Store Manager on which to create the document store
   * @param documentStoreName name of the document store
   * @param columnName name of the column in the source table to use as the document contents
   * @return the document store information
   */
  protected DocumentStoreInfo getDBDocumentStore(DocumentStoreManager documentStoreManager, String documentStoreName, String columnName) throws RemoteException	{
	DocumentStoreInfo documentStoreInfo = documentStoreManager.getDocumentStoreInfoByName(documentStoreName);
 	Set documentStoreAddresses = new HashSet();
 	DBDocumentStoreOptions documentStoreOptions = new DBDocumentStoreOptions();
 	documentStoreOptions.setName(documentStoreName);
 	JDBCOptions jdbcOptions = new JDBCOptions();
 	jdbcOptions.setDriverClassName	(getJDBCDriver());
 	jdbcOptions.setHost(getDatabaseHost());
 	jdbcOptions.setPort(getDatabasePort());
    jdbcOptions.setDatabaseName(getDataSourceName());
 	jdbcOptions.setUserName(getUserName());
 	jdbcOptions.setPassword(getUserPassword());
 	jdbcOptions.setURL(getDatabaseURL() + getDataSourceName());
 	documentStoreOptions.setJDBCOptions(jdbcOptions);
 	String sqlQuery = getSQLImportQuery(columnName);
 	documentStoreOptions.setSQLQuery(sqlQuery);
 	if (documentStoreInfo != null) {
      // An existing store is updated with the current JDBC options and query and then read again,
      // so the returned information reflects the update.
      if (!documentStoreManager.updateDocumentStore(documentStoreInfo.getAddress().getStoreId(), documentStoreOptions, false) ) {
   	        String msg = "Unable to update the document store \""+documentStoreName+"\" with options "+documentStoreOptions.getJDBCOptions().toString();
			log.error(msg, new LiveInterpretationErrorActuation (msg));
			return null;
	  }
  	  documentStoreInfo = documentStoreManager.getDocumentStoreInfo(documentStoreInfo.getAddress().getStoreId());
 	} else {	
      documentStoreInfo = documentStoreManager.createDocumentStore(documentStoreOptions, false);
 	}
 	if (documentStoreInfo == null) {
   	   String msg = "Null document store information returned for document store \""+documentStoreName+"\"";
       log.error(msg, new LiveInterpretationErrorActuation (msg));
	   return null;
    }
 	documentStoreAddresses.add(documentStoreInfo.getAddress());
    try {
		DocumentGroup documentGroup = this.getDocumentGroup(getHubAssistant(), documentStoreName, documentStoreAddresses);
		if (documentGroup != null) { 
   			// Parameters are cached by column name with empty terms; performQuery fills in the
   			// terms for each query.
   			this.queryParamCache.put (columnName, createQueryParameters ("", getMaximumResults(), documentGroup.getId()));
   	    }			
      }	catch (IllegalArgumentException ire) {
   	        log.info("There was an error creating the document group  for document store \""+documentStoreName+"\": "+ire.getMessage());
      }
 	return documentStoreInfo;	

  }

  /**
   * Constructs an SQL statement to use to query the documents.
   * example:
   * SELECT Items.ID as doc_ref, NAME as doc_content FROM Items
   *
   * @param columnName name of the column in the source table to use as the document contents
   * @return the import query
   */
  protected String getSQLImportQuery(String columnName)	{
	StringBuffer sqlQuery = new StringBuffer();
 	sqlQuery.append("SELECT\n");
 	sqlQuery.append(getTableName());
 	sqlQuery.append(".");
 	sqlQuery.append(getPrimaryKey());
 	sqlQuery.append(" as doc_ref,\n");
 	// the column is aliased as doc_content so the document store uses it as the document contents
 	sqlQuery.append(columnName);
 	sqlQuery.append(" as doc_content\n");
 	sqlQuery.append("FROM ");
 	sqlQuery.append(getTableName());
 	return sqlQuery.toString();
  }

  /**
   * Creates or updates a document group for later querying
   *
   * @param assistant Sybase Search Hub Assistant used to create and update document groups
   * @param name name to use for the document group
   * @param documentStoreAddresses the document stores to add to the document group
   * @return the document group
   */
  protected DocumentGroup getDocumentGroup(HubAssistant assistant, String name, Set<DocumentStoreAddress> documentStoreAddresses) throws RemoteException {
 	DocumentGroupManager documentGroupManager = assistant.getDocumentGroupManager();
 	DocumentGroup documentGroup = documentGroupManager.getDocumentGroupByName(name);
 	if (documentGroup != null) {
		try {
          documentGroupManager.updateDocumentGroup(documentGroup.getId(), name, documentStoreAddresses);
          return documentGroup;
		} catch (NoSuchDocumentGroupException ndge) {
   	      String msg = "Unable to updated Document Group: "+ndge.getMessage();
          log.error(msg, new LiveInterpretationErrorActuation (msg));
		}
	}
	// Also reached when an update fails because the group no longer exists, so a group with the
	// same name is created again.
	documentGroup = documentGroupManager.createDocumentGroup(name, documentStoreAddresses);
	log.info("The document group \""+name+"\" was created successfully");
	return documentGroup;
  }

  @Override
  protected void handleSubtokens(TextToken tt, List tokens) {
	List searchTokens = new ArrayList();
	StringBuffer regEx = new StringBuffer();
	for (int i = 0; i < tokens.size(); i++) {
	    SubToken st = (SubToken)tokens.get(i);
	    // get the list of valid search tokens
	    if (!st.isNoise()) {
			searchTokens.add(st.getToken());
			if (!compositeSearchTokens.containsKey(st.getToken())) {
          		// now determine if it is a composite token
	  			boolean isComposite = false;
	  			// Only tokens of type 0 are retokenized; if any inner token is of type 3, the
	  			// token counts as composite and must later appear whole in the match text.
	  			if (st.getToken().getTokenTypeByte() == 0)
      				for (TextToken token : (TextToken[]) new TextInput(st.getToken().getText()).getTextTokens())
	    				if (token.getTokenTypeByte() == 3) {
	      					isComposite = true;
	      					break;
						}
	  			compositeSearchTokens.put(st.getToken(), Boolean.valueOf(isComposite));
			}
	    	continue;
		}
		// not valid - i.e. a noise token so use a sql LIKE style comparison
		if (i == 0)
	     	regEx.append("^");
		else {
       		// A type 3 subtoken is joined only at whitespace or the start of the string; other
       		// subtokens only need a word boundary.
       		if (st.getToken().getTokenTypeByte() == 3) {
            		regEx.append("(.*(\\s)+|^)");
			} else {
                // If no noise word has been added yet, the pattern starts with ".*\b" so that the
                // search words in front of it can be any text.
                if (regEx.length() == 0)
	        		regEx.append(".*\\b");
        		else
	        		regEx.append("\\b");
	  		}	
		}
  		regEx.append(StringUtil.escapeRegex(st.getToken().getLowerCase()));
        // The last subtoken anchors the pattern at the end; otherwise any trailing text is
        // allowed.
        if (i == tokens.size()-1)
	       regEx.append("$");
		else {
            if (st.getToken().getTokenTypeByte() == 3)
           		regEx.append("((\\s)+.*|$)");
        	else
           		regEx.append("\\b.*");
	    }
    }
	// All-noise groups are still recorded with an empty list so handleResults can skip them
	// without finding a null.
	if (searchTokens.size() == 0) {
  		// then all tokens within this token group are noise
  		log.error("No search tokens in token group "+tt);
	}
	tokenGroupSearchTokens.put(tt, searchTokens);
	// A pattern is cached only when at least one noise word exists; checkNoiseMatch accepts every
	// match for a group with no pattern.
	if (regEx.length() > 0) 
      try	{
		noiseRegExPatternCache.put(tt, Pattern.compile(regEx.toString()));
 	  } catch (IllegalArgumentException iae) {
   	         log.error("Unable to compile Reg Ex pattern "+regEx.toString());
      }
  }

  /**
   * creates a query parameters object that can be used in queries against the Hub
   *
   * @param terms the text to search for
   * @param maxResults the maximum number of results to return
   * @param docGroupId the document group to query, may be null
   * @return the query parameters
   */
  protected NQueryParameters createQueryParameters(String terms, int maxResults, Integer docGroupId) 	{
	NQueryParameters params = new NQueryParameters();
	params.setTerms(terms);
	params.setResultsOffset(0);
	params.setResultsLength(maxResults);
	params.setNumberOfParagraphs(1);
	params.setMinDocumentRelevance(50);
	params.setScoreUnknownTerms(false);
	if (docGroupId != null) {
  		int[] ids = new int[1];
  		ids[0] = docGroupId.intValue();
  		params.setDocumentGroupIds(ids);
	} else {	
	  log.warn("No document group used in query");
	}    
	return params;
  }


  // perform the query
  // return the live interpretation results
  @Override
  protected LiveInterpretationResults performQuery(HashMap idbDataStoreNamesToQueryStrings, TextToken[] textTokens, Vector words, Vector idbDataStoreNames) {
	
	// first ensure document store exists and is up to date
	setupDocumentStore();

	if (textTokens == null || textTokens.length == 0) return LiveInterpretationResults.EMPTY_RESULTS;
	QueryManager queryManager = null;
	try {
 	    HubAssistant hubAssistant = getHubAssistant();
 	    if (hubAssistant == null) {
   	    	log.error("Unable to connect to the Hub");	
        	return LiveInterpretationResults.EMPTY_RESULTS;
	    }
	    queryManager = hubAssistant.getQueryManager();
	    if (queryManager == null) {
  		    log.error("Unable to get the Query Manager");	
		    return LiveInterpretationResults.EMPTY_RESULTS;
		}
	} catch (RemoteException re) {
	        	String msg = "Error performing query: "+re.getMessage();
        	    log.error(msg, new LiveInterpretationErrorActuation (msg));
				return LiveInterpretationResults.EMPTY_RESULTS;
	}		
	LiveInterpretationResults liResults = new LiveInterpretationResults();
	// want to match up the results as going from token to token
	tokenMatches.clear();
	for (int i = 0; i < idbDataStoreNames.size(); i++) {
  	  String idbDataStoreName = (String)idbDataStoreNames.get(i);
      Map ourResults = new HashMap();
  	  tokenMatches.put(idbDataStoreName,ourResults);
	  NQueryParameters params = (NQueryParameters)this.queryParamCache.get(idbDataStoreName);
	  // A data store with no cached parameters, for example because creating its document group
	  // failed, still gets an empty result map and is not queried.
	  if (params == null) continue;
	  try {
	    for (int q= 0; q < textTokens.length; q++) {
		  String queryString = textTokens[q].getText();
		  if (queryString == null || queryString.length() <= 0) continue;
	      // The synonym map is keyed by lower case text, so a term with synonyms is searched as
	      // the whole space-separated synonym list.
	      String synonymTerm = (String)this.synonymMap.get(queryString.toLowerCase());
	      if (synonymTerm != null) { 
		    // The cached parameters object is reused and its terms are overwritten for each token,
		    // so queries for one matcher must not run at the same time.
		    params.setTerms(synonymTerm);
		  } else {
	        params.setTerms(queryString);
		  }	
	      ResultSet resultSet = queryManager.executeQuery(params);		
	      // Results are keyed by the TextToken object; handleResults and getMostSpecificSeachToken
	      // look them up by the same tokens.
	      ourResults.put(textTokens[q], this.processResults(resultSet,liResults,idbDataStoreName));
	    }
      } catch (RemoteException e) {
              	String msg = "Error performing query: "+e.getMessage();
            	log.error(msg, new LiveInterpretationErrorActuation (msg));
      }
	}		
	return liResults;
  }

  // Process the results from the given result set to the live interpretaion results
  protected List processResults (ResultSet resultSet, LiveInterpretationResults liResults, String idbDataStoreName)
  {
	List ourResults = new ArrayList();
    // A null result set gives an empty list, which later makes getMostSpecificSeachToken return
    // null for that group.
    if (resultSet == null) return ourResults;
    ResultDocument[] docs = resultSet.getResultDocuments();
    for (int i = 0; i < docs.length; i++)  {
      ResultDocument doc = docs[i];
      ResultParagraph[] paras = doc.getParagraphs();
      // Documents without paragraphs are skipped; only the first paragraph is used as the matched
      // value, matching setNumberOfParagraphs(1).
      if (paras.length < 1) continue;
      String resultValue = new String(paras[0].getText());
      // put the first occurrence into the section
      // located on the matched text for this document
      if (!this.inexactMatch.booleanValue())  {
		HashMap rowResults = new HashMap();
		rowResults.put(idbDataStoreName, resultValue);
		liResults.addResult(rowResults);
      }
    	 // we should match the return with the token 
  		ourResults.add(new ResultMatch(doc.getAddress().getId(), resultValue));
    } 
    return ourResults;
  }

  // just if we are not doing inexact, call original implementation, otherwise do something different
  @Override
  protected void handleResults(HashMap results, Vector tokens, LiveInterpretationResults liResults)  {
	if (!this.inexactMatch.booleanValue()) {
 	  super.handleResults(results,tokens,liResults);
 	  return;
    }		
	if (results == null || tokens == null) return;
	Vector idbDataStoreNames = liveInterpretationDefintionStore.getIdbDataStoreNames();
	Vector searchFields = liveInterpretationDefintionStore.getSearchFields();
	if (idbDataStoreNames == null || searchFields == null)   {
	  String msg = "Given invalid live interpretation definition - null values";
  	  log.error(msg, new LiveInterpretationErrorActuation (msg));
      return;
	}
	if (idbDataStoreNames.size() != searchFields.size()) {
      String msg = "Invalid live interpretation definition: the live interpretation tables names must have matching column names. Given live interpretation tables "+idbDataStoreNames+" and column names "+searchFields;
      log.error(msg, new LiveInterpretationErrorActuation (msg));
      return;
	}
	int nrDataStores = searchFields.size();
	for (int i = 0; i < nrDataStores; i++)	{
	  // iterate through all results for a
      // specific data store one
	  Vector ourResults = (Vector)results.get(idbDataStoreNames.get(i));
	  if (ourResults == null) {
   	    String msg = "Got null idbDataStore";
	    log.error(msg, new LiveInterpretationErrorActuation (msg));
	    continue;
	  }			
	  // tokenMatches is keyed by the data store names given to performQuery, but looked up here by
	  // search field name; results are found only when the two names agree.
	  Map tokenResults = (Map)tokenMatches.get(searchFields.get(i));
	  if (tokenResults == null || tokenResults.size() == 0) continue;
	  // now we want to iterate through the tokens, removing tokens that are included in other tokens (i.e. Jane Doe includes Jane)
	  List allTokens = new ArrayList(tokens);
	  for (int j = 0; j < allTokens.size(); j++) {
	    TextToken textToken = (TextToken)allTokens.get(j);
        List tokenList = (List)this.tokenGroupSearchTokens.get(textToken);
        // Only groups with at least one search token are removed here; an all-noise group stays in
        // allTokens and can still be dropped by an enclosing token later in the loop.
        if (tokenList.size() == 0) continue; //think 1000 times if move it to down (below).
	    // Removing the current entry and stepping j back keeps the index on the next token, so
	    // later removals of included tokens do not skip any.
	    allTokens.remove(j); j--;
        // The search token with the fewest hits is chosen; every other search token's hits are
        // then checked against it, so the smallest list drives the loop below.
        TextToken mostSpecificToken = this.getMostSpecificSeachToken(tokenList, tokenResults);
		if (mostSpecificToken == null) continue;	
  	    List mustContain = (List)tokenResults.get(mostSpecificToken);
		// check that all matches contain the token
		Map regexPatterns = new HashMap();
    	List possibleResults = this.getMatchesList(tokenResults,tokenList,mostSpecificToken, regexPatterns);
		List finalResultValues = new ArrayList();
		// A match from the most specific list is kept only if every other search token either
		// returned the same document id or occurs as a whole word in its text.
		for (int k = 0; k < mustContain.size(); k++) {
		  ResultMatch rm = (ResultMatch)mustContain.get(k);
		  // if it contains the most specific search token, then it's by definition valid
          boolean isValid = true;
		  for (int m = 0, t = possibleResults.size(); m < t; m++) {
    		List alternateMatches = (List)possibleResults.get(m);
		    if (!alternateMatches.contains(rm)) {
			// then we need to check the reg ex
			  Pattern p = (Pattern)regexPatterns.get(alternateMatches);
			  // A missing pattern counts as a failed check, so the match is rejected rather than
			  // accepted.
			  if (p == null || !p.matcher(rm.getMatch().toLowerCase()).matches()) {
  		        isValid = false;
                break;
			  }
			}
		  }			
		  // Three checks must all pass: the other search tokens agree, the noise pattern for the
		  // group matches, and every composite token or one of its synonyms appears in the text.
		  if (isValid && this.checkNoiseMatch(textToken, rm) && this.handleCompositeTokens(tokenList,rm)) {
		    DBToken dbToken = new DBToken(textToken, rm.getMatch()); 
		    if (this.inexactMatch.booleanValue())
		      dbToken.setInexactMatch(true);
            else if (rm.getMatch().equalsIgnoreCase(textToken.getLowerCase()))
		      dbToken.setExactMatch(true);
		    if (wordBoundaryMatch.booleanValue())
  			  dbToken.setWordBoundaryMatch(true);
 			finalResultValues.add(dbToken);
		  }
		}
		if (finalResultValues.size() > 0)	{
		  // if we have at least one valid result
		  // determine if this text token is completely noise
          if (this.noiseRegExPatternCache.get(textToken) == null) {
   		    // we can safely remove any following tokens that are included in this token
  		    for (int q = j+1; q < allTokens.size(); q++) {
			  TextToken nextToken = (TextToken)allTokens.get(q);
			  // Only tokens after j are checked; earlier ones have already been handled in this
			  // pass.
			  if (textToken.getFocusLite().includes(nextToken.getFocusLite())) {
   			    allTokens.remove(q);q--;
			  }
			}	
		  }
		  for (int k = 0; k < finalResultValues.size(); k++)  {
  			DBToken dbToken = (DBToken)finalResultValues.get(k);
  			// ResultMatch and DBToken equality decide whether a duplicate is added; the same row
  			// found through two token groups is stored once.
  			if (!ourResults.contains(dbToken))  {
    		  ourResults.add(dbToken);
  			}	
		  }		
		}			
	  }	
	}			
	// These maps are per-query state filled by performQuery and handleSubtokens, so they are
	// cleared after each pass to stop tokens from one input reaching the next.
	this.tokenMatches.clear();
    this.tokenGroupSearchTokens.clear();
    this.compositeSearchTokens.clear();
    this.noiseRegExPatternCache.clear();
  }

  protected List getMatchesList(Map tokenResults, List allTokens, TextToken mostSpecificToken, Map regexPatterns) {
	List possibleResults = new ArrayList();
   	for (int i = 0, size = allTokens.size(); i < size; i++) {
      TextToken token = (TextToken)allTokens.get(i);
	  if (token == mostSpecificToken) continue;
	  List tokResults = (List)tokenResults.get(token);
	  possibleResults.add(tokResults);
	  // Each list is paired with a whole-word pattern for its token; the map is keyed by the list
	  // itself, so equal lists from two tokens share one entry.
	  regexPatterns.put(tokResults, Pattern.compile(".*\\b"+StringUtil.escapeRegex(token.getLowerCase())+"\\b.*"));
	}			
	// Smaller lists are checked first, so matches that will fail are found sooner.
	Collections.sort(possibleResults,listSorter);
	return possibleResults;
  }

  /**
   * Returns the search token with the smallest non-empty result list, the first one on ties.
   * Returns null if any search token has no results, since such a group cannot match every word.
   */
  protected TextToken getMostSpecificSeachToken(List allTokens, Map tokenResults)	{
    if (allTokens == null || allTokens.size() == 0) return null;
	TextToken mostSpecificToken = (TextToken)allTokens.get(0);
	List mostSpecificResults = (List)tokenResults.get(mostSpecificToken);
	if (mostSpecificResults == null || mostSpecificResults.size() == 0) return null;
	int minSize = mostSpecificResults.size();
   	for (int i = 1, size = allTokens.size(); i < size; i++) {
     	TextToken token = (TextToken)allTokens.get(i);
	    List tokResults = (List)tokenResults.get(token);
        if (tokResults == null) return null;
	    int listSize = tokResults.size();
        if (listSize == 0) return null;
	    if (listSize < minSize)	{
	      minSize = listSize;
	      mostSpecificToken = token;
	    }
	}	
	return mostSpecificToken;
  }

  protected boolean handleCompositeTokens(List searchTokens, ResultMatch rm) {
	String matchText = rm.getMatch().toLowerCase();
	for (int i = 0; i < searchTokens.size(); i++) {
      TextToken token = (TextToken)searchTokens.get(i);
	  Boolean isComposite = (Boolean)this.compositeSearchTokens.get(token);
	  if (isComposite != null && isComposite.booleanValue()) {
		// check for synonym match
		boolean inconsistency = true;
	    // For a composite token, any one word of its synonym string found as a substring in the
	    // match is enough; without synonyms the token text itself must appear.
	    String synonymTerm = (String)this.synonymMap.get(token.getLowerCase());
		if (synonymTerm != null) { 
  		  StringTokenizer st = new StringTokenizer(synonymTerm, " ");
          while (st.hasMoreTokens()) {
			// any one of the synonym terms contained in the match is enough
			String synTok = st.nextToken().toLowerCase();
		    if (matchText.contains(synTok)) {
			  inconsistency = false; 
              break;
			}	
		  }
		} else {
          if (matchText.contains(token.getLowerCase()))
		    inconsistency = false;
		}
        if (inconsistency)	{
		  return false;
		}	  		
	  }	
	}			
    return true;
  }

  protected boolean checkNoiseMatch(TextToken tt, ResultMatch rm) {
	Pattern p = (Pattern)this.noiseRegExPatternCache.get(tt);
    if (p == null) return true;
    // The match is lower cased and trimmed before testing, because the pattern was built from
    // lower case tokens and is anchored at both ends.
    return p.matcher(rm.getMatch().toLowerCase().trim()).matches();
  }

  /**
   * Initialization, can be called after root property is defined
   */
  @Override
  public void setDomainDefaults (DomainDefaults domainDefaults) {
    super.setDomainDefaults(domainDefaults);
	processSynonyms();
  }

  // put them into map
  protected void processSynonyms()  {
	this.synonymMap.clear();
	if (this.synonymFile == null || this.synonymFile.getSource().length() == 0) return;
	if (this.domainDefaults == null) return;
	FileBasedSynonymTable synonymTable = new FileBasedSynonymTable ();
    synonymTable.setDomainDefaults(domainDefaults);
	synonymTable.setSource(domainDefaults.appendWorkingDirectory(this.synonymFile.getSource()));
	try {
      synonymTable.open();
      Enumeration targets = synonymTable.getTargets();
      while (targets.hasMoreElements()) {
		SynonymTarget target = (SynonymTarget)targets.nextElement();
		SynonymList sl =  synonymTable.getSynonyms(target.getTargetID());
		if (sl == null) continue;
		Synonym[] synonyms = sl.getSynonyms();
		// Each synonym string starts with the target id, then the target value if it differs in
		// any case but letter case, then every synonym in lower case, separated by spaces.
		StringBuffer synonymList = new StringBuffer(target.getTargetID());
        // also load in the target value
		if (target.getTargetValue() != null && 
		    !target.getTargetID().equalsIgnoreCase(target.getTargetValue())) {
		  synonymList.append(" ");
		  synonymList.append(target.getTargetValue().toLowerCase());
		}
		for (int i = 0; i < synonyms.length; i++) {
		  synonymList.append(" ");
          synonymList.append(synonyms[i].getValue().toLowerCase());
		}
		String synonymString = synonymList.toString();
	    this.synonymMap.put(target.getTargetID().toLowerCase(), synonymString);
		for (int i = 0; i < synonyms.length; i++) {
          // Every synonym points to the same full string, so a query on any member searches the
          // whole group.
          this.synonymMap.put(synonyms[i].getValue().toLowerCase(), synonymString);
		}
     }  
	} catch (DataSourceException dse) {
   	  String msg = "Unable to load LiveInterpretationMatcher synonym file \""+domainDefaults.appendWorkingDirectory(this.synonymFile.getSource())+"\": "+dse.getMessage();
      log.error(msg, new LiveInterpretationErrorActuation (msg));
    }
  }


  @Override
  public PropertyEditInfo getPropertyEditInfo(String propertyName) 	{
    PropertyEditInfo pei = super.getPropertyEditInfo(propertyName);
	if (propertyName.equals(SYNONYM_FILE))
  	  pei.setEditorClassName(resources.getString("matchers.sqlEditor"));
	return pei;
  }

  @Override
  public Vector getPropertyNames()   {
	Vector v = new Vector();
	v.addElement (MATCHER_NAME);
	v.addElement(MatcherPanel.DEFINITION_STORE);
	v.addElement (DOCUMENT_STORE_MANAGER_ID);
	v.addElement(DATA_SOURCE_NAME);
	v.addElement(TABLE_NAME);
	v.addElement( DATABASE_DRIVER );
	v.addElement( DATABASE_URL );
	v.addElement(DATABASE_USER_NAME);
	v.addElement(DATABASE_USER_PASSWORD);
	v.addElement (MATCH_TYPE);
	v.addElement(INEXACT_MATCH_PROPERTY);
 	v.addElement(MAXIMUM_RESULTS);
	v.addElement(MIN_TOKEN_SIZE);
	v.addElement (MAX_ADJACENT_TOKENS);
	v.addElement(DATABASE_HOST);
	v.addElement(DATABASE_PORT);
	v.addElement (NOISE_FILE );
 	v.addElement (ADD_NOISE_FOR_AGENT );
	v.addElement(SYNONYM_FILE);
	v.addElement(FORCE_CASE_INSENSITIVE);
	return v;
  }

  // marks the document store as invalid
  @Override
  public void setLiveInterpretationDefintionStore(LiveInterpretationDefintionStore liveInterpretationDefintionStore)  {
    // A null current value differs only from a non-null new value.
    if (this.liveInterpretationDefintionStore == null ? liveInterpretationDefintionStore != null :
        !this.liveInterpretationDefintionStore.equals(liveInterpretationDefintionStore) )  {
		this.initialized = false;
    }
	super.setLiveInterpretationDefintionStore(liveInterpretationDefintionStore);
  }

  /**
   * Sets the database table name, invalidates the document store, sets the table name
   *
   * @param tableName the database table to use when performing the lookup
   */
  @Override
  public void setTableName(String tableName) 	{
    if (this.tableName == null ? tableName != null : 
	    !this.tableName.equals(tableName) ) {
		this.initialized = false;
	}	
    this.tableName = tableName;
  }

  @Override
  public void setDatabaseURL(String databaseURL) {
    if (this.databaseURL == null ? databaseURL != null : 
	    !this.databaseURL.equals(databaseURL) ) {
		this.initialized = false;
	}	
    super.setDatabaseURL(databaseURL);
  }

  @Override
  public void setDataSourceName(String dataSourceName) {
    if (this.dataSourceName == null ? dataSourceName != null : 
	    !this.dataSourceName.equals(dataSourceName) ) {
		this.initialized = false;
	}	
    super.setDataSourceName(dataSourceName);
  }

  @Override
  public void setJDBCDriver(String jdbcDriver) {
    if (this.databaseDriver == null ? jdbcDriver != null : 
	    !this.databaseDriver.equals(jdbcDriver) ) {
		this.initialized = false;
	}	
    super.setJDBCDriver(jdbcDriver);
  }
  @Override
  public void setUserName(String userName)  {
    if (this.databaseUserName == null ? userName != null : 
	    !this.databaseUserName.equals(userName) ) {
		this.initialized = false;
	}	
    super.setUserName(userName);
  }
  @Override
  public void setUserPassword(String userPassword) {
    if (this.databaseUserPassword == null ? userPassword != null : 
	    !this.databaseUserPassword.equals(userPassword) ) {
		this.initialized = false;
	}	
    super.setUserPassword(userPassword);
	// Unlike the other setters, this one runs the store setup at once.
	setupDocumentStore();
  }

  public FileProperty getSynonymFile() {
	return this.synonymFile;
  }

  public void setSynonymFile(FileProperty synonymFile) {
  	// The old synonyms are always discarded; a null file leaves the map empty.
  	this.synonymMap.clear();	// destroy previous load	
	if (synonymFile == null) {
      this.synonymFile = new FileProperty();
      return;
	}	
	this.synonymFile = synonymFile;
	this.processSynonyms();
  }

  public String getDatabaseHost() {
	return this.databaseHost;
  }
  public void setDatabaseHost(String databaseHost) {
	if (this.databaseHost == null ? databaseHost != null : 
	    !this.databaseHost.equals(databaseHost) ) {
		this.initialized = false;
	}	
	this.databaseHost = databaseHost;
  }

  public Integer getDatabasePort() {
	return this.databasePort;
  }
  public void setDatabasePort(Integer databasePort) {
    if (this.databasePort == null ? databasePort != null : 
	    !this.databasePort.equals(databasePort) ) {
		this.initialized = false;
	}	
	this.databasePort = databasePort;
  }

  public Integer getDocumentStoreManagerId() {
	return this.documentStoreManagerId;
  }
  /**
   * Sets the document store manager id, invalidates the document store, sets the document store manager id
   *
   * @param documentStoreManagerId the id of a document store manager on the Hub to use when performing the lookup
   */
  public void setDocumentStoreManagerId(Integer documentStoreManagerId) {
    if (this.documentStoreManagerId == null ? documentStoreManagerId != null : 
	    !this.documentStoreManagerId.equals(documentStoreManagerId) ) {
		this.initialized = false;
	}	
	this.documentStoreManagerId = documentStoreManagerId;
  }

  /**
   * Gets the name of the database column used as the Primary Key for all matched results
   *
   * @return the primary key
   */
  public String getPrimaryKey() {
	return this.primaryKey;
  }
  
  /**
   * Sets the name of the database column used as the Primary Key for all matched results.
   * Invalidates the document store
   *
   * @param primaryKey the name of the database column used as the Primary Key for all matched results
   */
   public void setPrimaryKey(String primaryKey) {
    if (this.primaryKey == null ? primaryKey != null : 
	    !this.primaryKey.equals(primaryKey) ) {
		this.initialized = false;
	}	
	this.primaryKey = primaryKey;
  }

  @Override
  public void setMaximumResults(Integer maximumResults) {
	this.maximumResults = maximumResults;
	// here we have to update all of the query parameters
	Iterator iter = queryParamCache.values().iterator();
    while (iter.hasNext()) {
	  NQueryParameters params = (NQueryParameters)iter.next();
	  params.setResultsLength(maximumResults);
	}
  }

  /**
   * have to overide this so that the Sybase Search Noise Tokens
   * are used as well
   */
  @Override
  protected void loadNoiseFile() {
	  super.loadNoiseFile();
	  // The Hub noise tokens are added after the base noise file has loaded, so both lists apply.
	  noiseTokenList.addAll(SybaseSearchLiveMatcher.sybaseSearchNoiseTokens);
  }
  /**
   * Implements a Comparator which compares List objects.
   * The List which is smaller will sort closer to the front.
   */
  protected static class ListSorter implements Comparator {
    /**
     * Compare 2 List objects.
     * 
     * @param o1 The first List object.
     * @param o2 The second List object.
     * @return int -1 if 1st Object is smaller, 0 if they are equal, 1 if the first is larger.
     */
    public int compare(Object o1, Object o2) {
      List t1 = (List)o1;
      List t2 = (List)o2;
      int t1Size = t1.size();
      int t2Size = t2.size();
      if (t1Size < t2Size) return -1;
      if (t1Size > t2Size) return 1;
      else return 0;
    }
  } 

  /**
   * Equality depends only on the document id; two matches with different text but the same id are
   * equal. hashCode is not overridden, so hash based collections do not see them as equal.
   */
  protected class ResultMatch	{
    private String match;
    private int id;
    public ResultMatch(int id, String match)  {
  	  this.id = id;
  	  this.match = match;
	}	
	public int getId() { return this.id; }
	public String getMatch()  { return this.match;	}
	@Override
	public boolean equals (Object o) {
	  if (!(o instanceof ResultMatch)) return false;
	  ResultMatch target = (ResultMatch)o;
	  if (this.id != target.id) return false;
	  return true;
	}
	@Override
	public String toString() {
	  return this.match;
	}
  }

  protected static class DocStoreIndexerThread extends Thread {
    /**
     * A stack, so stores are indexed in reverse of the order they were added.
     */
    protected Stack docStoreIds = new Stack();
    protected Integer documentStoreManagerId = null;
    protected String matcherName = null;

    public DocStoreIndexerThread(String matcherName)  {
		super(matcherName+"Indexer");
		this.matcherName = matcherName;
	}

    @Override
    public void run() {
	  DocumentStoreManager docStoreManager = null;
	  int lastDocStoreId = -1;
	  if (this.documentStoreManagerId != null)	{
	    try {
          docStoreManager = SybaseSearchLiveMatcher.getHubAssistant().getDocumentStoreManager(this.documentStoreManagerId);
		} catch (RemoteException re) {
 		        String msg = "Unable to connect to the Hub: "+re.getMessage();
            	log.error(msg, new LiveInterpretationErrorActuation (msg));
	    }				
		if (docStoreManager == null) {
   	      String msg = "No documentStoreManager found for documentStoreManagerId "+this.documentStoreManagerId;	
          log.error(msg, new LiveInterpretationErrorActuation (msg));
		  return;
        }
		// Each store is indexed only after the manager reports no running session, polling every
		// 10 seconds; the errors of the previous store are checked before the next starts.
		while (!this.docStoreIds.isEmpty()) {
		  try {	 
		    // Taken first, so a store whose wait fails is not tried again without end.
	  	    int docStoreId = ((Integer)this.docStoreIds.pop()).intValue();
		    while (docStoreManager.isIndexingSessionRunning()) {
		      try {
			    Thread.sleep(10000);
		      } catch (InterruptedException ie) {}
		    }
		    this.checkForErrors(lastDocStoreId, docStoreManager);
		    lastDocStoreId = docStoreId;
            log.info("Starting partial index for matcher "+this.matcherName+": updating for document store "+docStoreId);
		    if (!docStoreManager.startIndexing(docStoreId)) {
   	          String msg = "Indexing the document store "+docStoreId+" failed for matcher "+this.matcherName; 
              log.error(msg, new LiveInterpretationErrorActuation (msg));
  		    }
		  }	catch (RemoteException re) {
			log.error("Error connecting to document store: "+re.getMessage());
          }
		}
		try {
		  while (docStoreManager.isIndexingSessionRunning()) {
		    try {
			  Thread.sleep(10000);
		    } catch (InterruptedException ie) {}
		  }	
		} catch (RemoteException re) { 
			log.error("Unable to connect to the document store manager "+re.getMessage());
        }
		// The last store's errors are checked only after the final session has finished.
		this.checkForErrors(lastDocStoreId, docStoreManager);
        log.info("Completed indexing for matcher "+this.matcherName);
	  } else {
   	    String msg = "Null documentStoreManagerId"; 
        log.error(msg, new LiveInterpretationErrorActuation (msg));
	  }			
    }

    private void checkForErrors(int lastDocStoreId, DocumentStoreManager docStoreManager) {
	   try {
	     // -1 means no store has been indexed yet, so there is nothing to check.
	     if (lastDocStoreId != -1 && docStoreManager.getDocumentStoreInfo(lastDocStoreId).hasImportError()) {
	       String msg = "There was an error indexing the document store: "+docStoreManager.getDocumentStoreInfo(lastDocStoreId).getImportError().getMessage();	
           log.error(msg, new LiveInterpretationErrorActuation (msg));
         }
       } catch (RemoteException re) { 
	 		log.error("Unable to connect to the document store manager "+re.getMessage());
       }
    }

    public void addDocStoreIds(List ids) {
	  for (int i = 0; i < ids.size();i++)
		this.docStoreIds.push(ids.get(i));
    }

    public void setDocumentStoreManagerId(Integer documentStoreManagerId) {
	  this.documentStoreManagerId = documentStoreManagerId;
    }

  }

}
