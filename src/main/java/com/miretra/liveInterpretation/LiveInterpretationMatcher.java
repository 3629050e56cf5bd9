package com.miretra.liveInterpretation;

import com.miretra.core.agents.AASAPAgent;
import com.miretra.core.agents.ComponentNetworkAgent;
import com.miretra.core.agents.FileProperty;
import com.miretra.core.agents.StandardAgent;
import com.miretra.core.converter.ObjectPropertiesInterface;
import com.miretra.core.converter.PropertyEditInfo;
import com.miretra.core.kernel.Agent;
import com.miretra.core.kernel.AgentAddress;
import com.miretra.core.kernel.Domain;
import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.DomainDefaults;
import com.miretra.core.nlp.text.Input;
import com.miretra.core.nlp.text.ParserParameters;
import com.miretra.core.nlp.text.Synonym;
import com.miretra.core.nlp.text.SynonymList;
import com.miretra.core.nlp.text.SynonymTable;
import com.miretra.core.nlp.text.TextToken;
import com.miretra.core.nlp.text.action.LiveInterpretationErrorActuation;
import com.miretra.core.nlp.text.action.XmlActuation;
import com.miretra.coreBase.nlp.text.FocusBase;
import com.miretra.coreBase.nlp.text.FocusCache;
import com.miretra.dbExtensions.DBAgent;
import com.miretra.exceptions.DataSourceException;
import com.miretra.platform.NliSession;
import com.miretra.sdk.gui.agenteditor.MatcherPanel;
import com.miretra.templates.TemplatizedAgent;
import com.miretra.utils.StringUtil;
import com.miretra.utils.log.LogManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Each subclass performs the query against its own data source.  The results
 * are then matched against the token groups of the input and stored in the
 * idb data stores of the given map.
 */
public abstract class LiveInterpretationMatcher
implements ObjectPropertiesInterface {

  public static final ResourceBundle resources = ResourceBundle.getBundle(
  		"com.miretra.resources.LiveInterpretationAgentEditor");

  public static final int GROUP_SIZE_10 = 10;
	public static final int GROUP_SIZE_9 = 9;
	public static final int GROUP_SIZE_8 = 8;
	public static final int GROUP_SIZE_7 = 7;
	public static final int GROUP_SIZE_6 = 6;
	public static final int GROUP_SIZE_5 = 5;
	public static final int GROUP_SIZE_4 = 4;
	public static final int GROUP_SIZE_3 = 3;
	public static final int GROUP_SIZE_2 = 2;
	public static final int GROUP_SIZE_1 = 1;

	/** Return string matches with this field that contain fields[i] as a substring */
	public static final int SUBSTRING_MATCH = 0;

	/** Return string matches that equal fields[i] exactly */
	public static final int EXACT_MATCH = 1;

	/** Return string matches with this field that start with fields[i] */
	public static final int PREFIX_MATCH = 2;

  /** Return string matches with this field that end in fields[i] */
	public static final int SUFFIX_MATCH = 3;

	// Properties
	public static String INEXACT_MATCH_PROPERTY = "InexactMatch";

	public static String MATCHER_NAME = "MatcherName";
  public static String MATCH_TYPE = "MatchType";
  public static String WORD_BOUNDARY_MATCH = "WordBoundaryMatch";
  public static String MIN_TOKEN_SIZE = "MinTokenSize";
  public static String MAX_ADJACENT_TOKENS = "MaxAdjacentTokens";
  public static String NOISE_FILE = "NoiseFile";
  public static String ADD_NOISE_FOR_AGENT = "AddNoiseForAgent";
  public static String AGENT_KEYWORD_GROUPS = "AgentKeywordGroups";
  public static String INCLUDE_DOWNCHAIN_KEYWORDS = "IncludeDownchainKeywords";
  
  /**
   * Search terms shorter than this prefer exact matches in storeResults.
   */
  protected final int SMALL_TOKEN_SIZE = 4;

  /** Used for all the logging */
  protected static LogManager log = new LogManager(
  		LiveInterpretationMatcher.class.getName());
  
  protected LiveInterpretationDefintionStore liveInterpretationDefintionStore;

  /** Default true. If true, enables word boundaries for all matches */
  protected Boolean wordBoundaryMatch = Boolean.TRUE;

  /** Used to locate the noise file and the current domain */
  protected DomainDefaults domainDefaults;

  /** The LIAgent to which this matcher is attached */
  protected LiveInterpretationAgent liveInterpretationAgent;

  /**
   * How many adjacent tokens this matches on.  1 means match on individual
   * words, and > 1 means match on groupings up to that size.  Default is 4.
   */
  protected int maxAdjacentTokens = 4;

  /** What is the minimum size of a token */
  protected int minTokenSize = 2;

  /**
   * What type of matching should be used by the matcher: substring, exact,
   * prefix or suffix.
   */
  protected int matchType = PREFIX_MATCH;

  /** The name this matcher is advertised under */
  protected String matcherName = "";

  /** The file application uses to exclude keywords from this matcher */
  protected FileProperty noiseFile = new FileProperty();

  /** Noise tokens are tokens that are less likely to be important to the result set */
  protected Set noiseTokenList = new HashSet();

  /** Table of keyword tokens.  based on lowercase text */
  protected Set keywordTokenList = new HashSet();

  /** Multi-word keywords */
  protected Set multiKeywordTokenList = new HashSet();

  /** Only reprocess noise file if true */
  protected boolean processNoise = true;

  /** Add noise keywords from this agent and any downchain AASAP agents */
  protected String addNoiseForAgent;
  
  protected Boolean agentKeywordGroups = Boolean.FALSE;
  
  /** This controls whether or not keywords from downchain agents are included */
  protected Boolean includeDownchainKeywords = Boolean.TRUE;
  
  /** Default false.  Includes matches that aren't exact */
  protected Boolean inexactMatch = Boolean.FALSE;

	public static final String RIGHT_BRACKET = ")";
	public static final String RIGHT_BRACKET2 = "]";
  
  /** 
   * This creates a matcher whose properties may be set later using setters
   */
  public LiveInterpretationMatcher() {
  	liveInterpretationDefintionStore = new LiveInterpretationDefintionStore();
  }

  public Boolean getAgentKeywordGroups() {
		return agentKeywordGroups;
  }

  public void setAgentKeywordGroups(Boolean agentKeywordGroups) {
  	this.agentKeywordGroups = agentKeywordGroups;
  }

  public Boolean getIncludeDownchainKeywords() {
		return includeDownchainKeywords;
  }

  public void setIncludeDownchainKeywords(Boolean includeDownchainKeywords) {
  	this.includeDownchainKeywords = includeDownchainKeywords;
  }

  /**
   * Warning - don't set the live interpretation store or the minTokenSize & maxAdjacentSize
   * if you don't know what they mean!
   */
  public LiveInterpretationMatcher(String matcherName,
			LiveInterpretationDefintionStore liveInterpretationDefintionStore,
			int maxAdjacentTokens, int minTokenSize, int matchType) {
		this.matcherName = matcherName;
	  this.matchType = matchType;
		this.maxAdjacentTokens = maxAdjacentTokens;
		this.minTokenSize = minTokenSize;
		this.liveInterpretationDefintionStore = liveInterpretationDefintionStore;
	}

  /**
   * Convenience method to get the names of the idb data stores.
   */
  public Vector getIdbDataStoreNames() {
  	return liveInterpretationDefintionStore.getIdbDataStoreNames();
  }

  /**
   * The names of the editable properties of this matcher.
   */
  public Vector getPropertyNames() {
  	Vector vector = new Vector();
  	vector.addElement(MATCHER_NAME);
  	vector.addElement(MatcherPanel.DEFINITION_STORE);
	  vector.addElement(MATCH_TYPE);
	  vector.addElement(INEXACT_MATCH_PROPERTY);
	  vector.addElement(WORD_BOUNDARY_MATCH);
	  vector.addElement(MIN_TOKEN_SIZE);
	  vector.addElement(MAX_ADJACENT_TOKENS);
	  vector.addElement(NOISE_FILE);
	  vector.addElement(ADD_NOISE_FOR_AGENT);
	  vector.addElement(AGENT_KEYWORD_GROUPS);
	  vector.addElement(INCLUDE_DOWNCHAIN_KEYWORDS);
  	return vector;
  }

  /**
   * The label of the search field, taken from the resource bundle.
   */
  public String getSearchFieldName() {
  	return resources.getString("matchers.searchFieldNames");
  }
  
  /**
   * The label of the return field, taken from the resource bundle.
   */
  public String getReturnFieldName() {
  	return resources.getString("matchers.returnFieldColName");
  }

  /**
   * Finds the live interpretation matches for the given tokens and stores
   * them in the data stores of the given map.
   */
  public void match(HashMap mapReturnsStores, Input input, TextToken[] tokens, Vector contentPropertyValues) {
  	long start = System.currentTimeMillis();
  	if (mapReturnsStores == null) {
  		log.error("Got null content");
  		return;
  	}
  	if (tokens == null) {
  		log.error("Got null tokens");
  		return;
  	}
  	
  	BitSet noiseTokens = getNoiseTokens(tokens);
  	Vector tokenGroups = createTokenGroupings(tokens, noiseTokens, input);
  	log.debug("Live interpretation search groups = " + tokenGroups);
  	TextToken[] searchTokens = getSearchTokens(input, tokens, noiseTokens);
  	log.debug("Live interpretation search tokens = " + searchTokens);
  	getMatchResults(mapReturnsStores, searchTokens, tokenGroups, contentPropertyValues);

  	// Log
  	if (log.isInfoEnabled()) {
  		long time = System.currentTimeMillis() - start;
  		StringBuffer sb = new StringBuffer();
  		for (int x=0; x<searchTokens.length; x++) {
  			sb.append("'").append(searchTokens[x].getText()).append("' ");
  		}
  		log.info("Time for " + getMatcherName() + " match on "
  				+ liveInterpretationDefintionStore.getSearchFields() + " with tokens "
  				+ sb.toString().trim() + ": " + time + " ms");
  	}
  }
  
  public void match(HashMap mapReturnStores, NliSession session, Input input,
			TextToken[] tokens) {
  	long start = System.currentTimeMillis();
  	if (mapReturnStores == null) {
  		log.error("Got null content");
  		return;
  	}
  	if (tokens == null) {
  		log.error("Got null tokens");
  		return;
  	}
  	
  	BitSet noiseTokens = getNoiseTokens(tokens);
  	Vector tokenGroups = createTokenGroupings(tokens, noiseTokens, input);
  	log.debug("Live interpretation search groups = " + tokenGroups);
  	TextToken[] searchTokens = getSearchTokens(input, tokens, noiseTokens);
  	log.debug("Live interpretation search tokens = " + searchTokens);
  	getMatchResults(mapReturnStores, session, searchTokens, tokenGroups);

  	// Log
  	if (log.isInfoEnabled()) {
  		long time = System.currentTimeMillis() - start;
  		StringBuffer sb = new StringBuffer();
  		for (int x=0; x<searchTokens.length; x++) {
  			sb.append("'").append(searchTokens[x].getText()).append("' ");
  		}
  		log.info("Time for " + getMatcherName() + " match on "
  				+ liveInterpretationDefintionStore.getSearchFields() + " with tokens "
  				+ sb.toString().trim() + ": " + time + " ms");
  	}
  }
  
  protected void getMatchResults(HashMap mapReturnsStores, TextToken[] searchTokens,
  		Vector tokenGroups, Vector contentPropertyValues) {
		LiveInterpretationResults results = performQuery(mapReturnsStores,
				searchTokens, tokenGroups, contentPropertyValues);
		handleResults(mapReturnsStores, tokenGroups, results);
  }
  
  protected void getMatchResults(HashMap mapReturnStores, NliSession session,
			TextToken[] searchTokens, Vector tokenGroups) {
		LiveInterpretationResults results = performQuery(mapReturnStores,
				session, searchTokens, tokenGroups);
		handleResults(mapReturnStores, tokenGroups, results);
  }
  
	protected abstract LiveInterpretationResults performQuery(HashMap mapReturnStores,
			TextToken[] searchTokens, Vector tokenGroups, Vector contentPropertyValues);
	
	/**
	 * The session form passes the store's search fields as the contentPropertyValues argument of
	 * the abstract query.
	 */
	protected LiveInterpretationResults performQuery(HashMap mapReturnStores,
				NliSession session, TextToken[] searchTokens, Vector tokenGroups) {
		Vector searchFields = getLiveInterpretationDefintionStore().getSearchFields();
		return performQuery(mapReturnStores, searchTokens, tokenGroups, searchFields);
	}
  
  public abstract LiveInterpretationResults performQuery(
  		String queryText, String searchField, int matchType, int maxResults);
  
  /**
   * Each data store property value is processed and saved separately because it makes
   * it easy to get all unique values for each store rather then working with the data
   * all together.   
   * 
   * Note: tokenGroups may be bigger than LiveInterpretationResults
   */
  protected void handleResults(HashMap mapReturnStores, Vector tokenGroups, LiveInterpretationResults results) {
  	// Nothing to handle
  	if (results == null) {
  		return;
  	}
  	
  	Vector returnFields = liveInterpretationDefintionStore.getReturnFields();
  	Vector storeNames = liveInterpretationDefintionStore.getIdbDataStoreNames();
  	
  	if (returnFields == null || storeNames == null) {
  		String msg = "Given invalid live interpretation definition - null values";
  		log.error(msg, new LiveInterpretationErrorActuation(msg));
  		return;
  	} else if (returnFields.size() != storeNames.size()) {
  		String msg = "Invalid live interpretation definition: the return fields must"
  			+ " have matching idbNames. Given return fields " + returnFields
  			+ " and idbNames " + storeNames;
  		log.error(msg, new LiveInterpretationErrorActuation(msg));
  		return;
  	}
  	
  	for (int i=0; i<returnFields.size(); i++) {
  		String property = (String)returnFields.elementAt(i);
  		
  		// Eliminate any duplicates from the results
			Vector uniqueResults = new Vector();
  		// Duplicates are removed by lowercased value, so "Paris" and "PARIS" store one DBToken;
  		// the check is linear, so cost grows with the square of the result count.
  		for (int x=0; x<results.size(); x++) {
  			Map result = results.get(x);
  			String returnField = (String)result.get(property);
  			if (returnField != null) {
  				// Lowercase so equality takes place on lowercase
  				returnField = returnField.toLowerCase();
	  			if (!uniqueResults.contains(returnField)) {
	  				uniqueResults.add(returnField);
	  			}
  			}
  		}
  		
  		if (log.isDebugEnabled()) {
  			log.debug("Number of unique results for " + getMatcherName() + " " + property
  					+ " from live interpretation query: " + uniqueResults.size());
  		}
  		
  		// Store the results
  		Vector idbFieldStore = (Vector)mapReturnStores.get(storeNames.get(i));
  		storeResults(idbFieldStore, uniqueResults, tokenGroups);
  	}
  }
  
  /**
   * @param tokenGroups need to be sorted from biggest to smallest tokens (can contain noise and symbol tokens)
   */
  protected void storeResults(Vector idbDataStore, Vector results,
  		Vector tokenGroups) {
  	if (idbDataStore == null) {
  		String msg = "Got null idbDataStore";
  		log.error(msg, new LiveInterpretationErrorActuation(msg));
  		return;
  	} else if (results == null || results.size() <= 0 || tokenGroups == null) {
  		return;
  	}
  	
  	// Clone so we can remove items as we store them
  	tokenGroups = (Vector)tokenGroups.clone();
  	
  	// Groups come largest first, so a stored multi-word group removes the smaller groups it covers
  	// before they are reached and they cannot add their own matches.
  	for (int i=0; i<tokenGroups.size(); i++) {
  		// Each group is unique
  		TextToken tokenGroup = (TextToken)tokenGroups.elementAt(i);
  		String searchTerm = tokenGroup.getLowerCase();
  		
  		// Match every time a small token is used
  		boolean isSmallToken = false;
  		// Terms shorter than 4 characters, such as "ny", match many results by prefix, so their
  		// inexact matches are kept only while no exact match exists.
  		if (searchTerm.length() < SMALL_TOKEN_SIZE) {
  			isSmallToken = true;
  		}
  		
  		// Keep track of the exact match so that we can remove any tokens that
  		// were inexact.  Only do this for small tokens.
  		Vector inexactMatches = new Vector(results.size()); // DBTokens
  		boolean exactMatchFound = false;  // Was an exact match found?
  		
  		Vector matches = new Vector(results.size()); // DBTokens
  		Pattern startPattern = null;
  		Pattern endPattern = null;
  		Pattern substringPattern = null;
  		// The patterns are built only when wordBoundaryMatch is true; matchFound relies on them
  		// being non-null in that case alone.
  		if (wordBoundaryMatch) {
  			String regex = StringUtil.escapeRegex(searchTerm);
	  		startPattern = Pattern.compile(regex + "\\b.*");
	    	endPattern = Pattern.compile(".*\\b" + regex);
	    	substringPattern = Pattern.compile(".*\\b" + regex + "\\b.*");
  		}
  		for (int x=0; x<results.size(); x++) {
  			String result = (String)results.elementAt(x);
  			if (matchFound(searchTerm, startPattern, endPattern, substringPattern, result)) {
  				DBToken newToken = new DBToken(tokenGroup, result);
  				
  				// Set the match type
  				if (inexactMatch) {
  					newToken.setInexactMatch(true);
  				} else if (result.equalsIgnoreCase(searchTerm)) {
  					newToken.setExactMatch(true);
  					exactMatchFound = true;
  				} else if (isSmallToken) {
  					// Save inexact match in case an exact match is found
  					inexactMatches.add(newToken);
  				}
  				
  				// Set the match search type information
  				if (wordBoundaryMatch) {
  					newToken.setWordBoundaryMatch(true);
  				}

					matches.add(newToken);
  			}
  		}
  			
			// Remove any inexact tokens from the result set if one of the exact
			// matches are present. Only do this for small tokens.
			if (isSmallToken && exactMatchFound) {
				for (int x=0; x<inexactMatches.size(); x++) {
					Object o = inexactMatches.elementAt(x);
					matches.remove(o);
				}
			}
  		
  		if (matches.size() > 0) {
  			// This group will be stored.  Get rid of any token groups that are included
  			// in this token group
  			for (int x=i+1; x<tokenGroups.size(); x++) {
  				TextToken checkTokenGroup = (TextToken)tokenGroups.elementAt(x);
  				// Removing in place while stepping x back one keeps the loop from skipping the
  				// element that slides into position x.
  				if (tokenGroup.getFocusLite().includes(checkTokenGroup.getFocusLite())) {
  					// Remove the elements so there is no chance they will be used
  					tokenGroups.remove(x);
  					x--;
  				}
  			}
  			
  			// Store the matches.
    		for (int x=0; x<matches.size(); x++) {
    			Object o = matches.elementAt(x);
    			// The store may be shared across return fields and matchers, so duplicates are
    			// skipped; this relies on DBToken equality.
    			if (!idbDataStore.contains(o)) {
    				idbDataStore.add(o);
    			}
    		}
  		}
  	}
  }
  
  /**
   * @param startPattern null if wordBoundaryMatch is false
   * @param endPattern null if wordBoundaryMatch is false
   * @param substringPattern null if wordBoundaryMatch is false
   * @param result does not have word boundaries - is just a token
   */
  protected boolean matchFound(String searchTerm, Pattern startPattern, Pattern endPattern,
			Pattern substringPattern, String result) {
		boolean match = false;
		
		// Check for equal match
		if (result.equalsIgnoreCase(searchTerm)) {
			match = true;
		} else if (wordBoundaryMatch) {
			// Only match results at word boundaries
			
			if (matchType == PREFIX_MATCH && startPattern.matcher(result).matches()) {
				match = true;
			} else if (matchType == SUFFIX_MATCH && endPattern.matcher(result).matches()) {
				match = true;
			} else if ((inexactMatch || matchType == SUBSTRING_MATCH) && substringPattern.matcher(result).matches()) {
				match = true;
			}
		} else {
			// Word boundaries aren't required
			if (inexactMatch || matchType == SUBSTRING_MATCH) {
				// Matching anywhere in the result set
				if (result.indexOf(searchTerm) != -1) {
					match = true;
				}
			} else {
				// Only prefix or suffix matches are allowed
				if (matchType == PREFIX_MATCH && result.startsWith(searchTerm)) {
					match = true;
				} else if (matchType == SUFFIX_MATCH && result.endsWith(searchTerm)) {
					match = true;
				}
			}
		}
		
		return match;
	}
  
	/**
   * Creates the token groups ordered from largest to smallest, followed by
   * any quoted groups.  When results are stored, larger groups take precedence
   * over the smaller groups they include.
   */
  public Vector createTokenGroupings(TextToken[] tokens, BitSet noiseTokens, Input input) {
  	Vector returnVector = new Vector(tokens.length);

  	// Create tokenGroups from highest to smallest
  	for (int i=getMaxAdjacentTokens(); i>0; i--) {
  		for (int x=0; x<tokens.length-i+1; x++) {
	  		// Create a list so that any matches that have multiple sub tokens will get represented.
  			List subTokensList = new ArrayList(); // List<SubToken>
  			TextToken token = getAdjacentTokens(input, tokens, i, x, subTokensList);
  			if (token != null) {
  				returnVector.add(token);
  				handleSubtokens(token, subTokensList);
  			}
  		}
  	}
  	
  	// Process quoted strings
    handleQuotedTokens(input, tokens, returnVector, true);
    
  	return returnVector;
  }

  /**
   * Do nothing by default
   */
  protected void handleSubtokens(TextToken trigger, List subTokensList) {
  }
  
  /**
   * Go through each of the provided tokens and get the search terms.  Each of these
   * search terms are used in the queries.  Do not create any composite search
   * tokens - those should be done in createTokenGroupings method.
   */
  public TextToken[] getSearchTokens(Input input, TextToken[] tokens, BitSet noiseTokens) {
  	List returnList = new ArrayList(); // List<TextToken>...
  	
  	// Create only one word groups
  	for (int i=0; i<tokens.length; i++) {
  		TextToken token = getAdjacentTokens(input, tokens, 1, i, new ArrayList());
  		if (token != null && !returnList.contains(token)) {
	  		returnList.add(token);
  		}
  	}
  	
  	// Process quoted strings
    handleQuotedTokens(input, tokens, returnList, false); 
  	
  	return (TextToken[])returnList.toArray(new TextToken[returnList.size()]);
  }

  /**
   * If the tokens encompassed in quotation marks are found, they are searched
   * on as if they were one entity.  The quotation marks themselves are eliminated
   * from the search terms.
   * 
   * @param quotedList list of TextTokens the quoted groups are added to
   * @param includeSubTokens if true, each new quoted group is passed to handleSubtokens
   */
  protected void handleQuotedTokens(Input input, TextToken[] tokens, List quotedList,
  		boolean includeSubTokens) {
  	for (int x=0; x<tokens.length; x++) {
  		TextToken t = tokens[x];
  		// Check for quoted items
  		String token = t.getText();
  		if (token.equals("\"")) {
  			int secondQuoteIndex = -1;
  			for (int bdex=x+1; bdex<tokens.length; bdex++) {
  				String checkTokename = tokens[bdex].getText();
  				if (checkTokename.equals("\"")) {
  					secondQuoteIndex = bdex;
  					break;
  				}
  			}
  			
  			// Is there a quotation?  Get a bit fancy here and also make sure it isn't just ""
  			if (secondQuoteIndex > x+1) {
  				// Create the quoteToken
	  			TextToken quoteToken = getTokenGroup(x+1, secondQuoteIndex, tokens, input);

	  			if (!quotedList.contains(quoteToken)) {
	  				quotedList.add(quoteToken);		
	  				
	  				if (includeSubTokens) {
	  					List subTokensList = new ArrayList(); // List<SubToken>
	  					subTokensList.add(new SubToken(false, quoteToken));
	  					handleSubtokens(quoteToken, subTokensList);
	  				}
	  			}  
	  			
	  			// Move the index past the closing quote
	  			x = secondQuoteIndex;
  			}
  		}
  	}
  }

  protected TextToken getTokenGroup(int startIndex, int endIndex,
  		TextToken[] tokens, Input input) {
  	StringBuffer tokenBuff = new StringBuffer(tokens[startIndex].getText());

		FocusBase focus = input.getFocus(FocusCache.getFocus(),
				tokens[startIndex].getFocusLite());

  	// endIndex is exclusive, so the closing quote is left out; tokens are joined with no space
  	// when their focus ranges touch, keeping "louis-i" whole.
  	for (int bdex=startIndex+1; bdex<endIndex; bdex++) {
  		// Append a space if the tokens are far apart.
  		if (tokens[bdex].getFocusLite().getLowestFocus() >
	    tokens[bdex-1].getFocusLite().getHighestFocus() + 1) {
	    	tokenBuff.append(" ");
	    }

  		tokenBuff.append(tokens[bdex].getText());
  		focus = input.getFocus(focus, tokens[bdex].getFocusLite());
  	}

  	TextToken quoteToken = new TextToken(tokenBuff.toString());
  	quoteToken.setFocusLite(focus);

  	return quoteToken;
  }
  
  /**
   * Does the given token exist in the noiseTokens list?  Also check for length and
   * DBAgent.symbolOrDelim.  Convenience method.
   */
  protected boolean isNotSearchable(BitSet noiseTokens, TextToken[] tokens,
  		int index) {
  	return noiseTokens.get(index) || isNotSearchable(tokens[index]);
  }
  
  protected boolean isNotSearchable(Set noiseTokenList, TextToken token) {
  	return noiseTokenList.contains(token.getLowerCase())
			|| isNotSearchable(token);
  }
  
  protected boolean isNotSearchable(TextToken token) {
  	return DBAgent.symbolOrDelim(token)
  		|| token.getLowerCase().length() < minTokenSize;
  }

	public TextToken getAdjacentTokens(Input input, TextToken[] tokens, int numberOfTokens,
  		int startTokenIndex) {
  	return getAdjacentTokens(input, tokens, numberOfTokens, startTokenIndex,
  			new ArrayList());
  }
  
  /**
   * Gets and returns the specified number of adjacent tokens.
   * The tokens returned have sub-tokens that are combined because one or more
   * of the sub tokens are not searchable (noise). If
   * any of the text are not searchable this returns null.  This would occur when
   * the all of one token's text is found in the noise file, or when all
   * token's are symbols.  It also returns null if there are no searchable tokens.
   *
   * @param subTokens will be filled in with SubTokens, cleared by this 
   * method
   */
  public TextToken getAdjacentTokens(Input input, TextToken[] tokens, int numberOfTokens,
  		int startTokenIndex, List subTokens) {
  	subTokens.clear();
  	
  	TextToken token = null; // The returned value
  	
  	// Try to keep the same case as given text so that previous tokenGroups matches
  	// exactly.
  	StringBuffer tokenStr = new StringBuffer();
  	
  	// Value
  	FocusBase thisFocus = FocusCache.getFocus();
  	
    int count = numberOfTokens;
    
    // Type byte 3 marks symbol tokens throughout this class; a lone symbol is never a search term.
    if (numberOfTokens == 1 && DBAgent.symbolOrDelim(tokens[startTokenIndex])) {
    	// Don't search on single symbols.
      return null;
    }
    
    // Make sure there isn't one symbol at the end of standard tokens. This example
    // is to make sure "louis-ilouis" doesn't happen in input of "en louis-i".
    if (startTokenIndex>0) {
    	// The start token touches the previous token with no space, so it sits inside a larger
    	// word; a group may only start there if everything before it in that word is symbols, and
    	// it may not start on trailing symbols.
    	if (tokens[startTokenIndex].getFocusLite().getLowestFocus() ==
    		tokens[startTokenIndex-1].getFocusLite().getHighestFocus() + 1) {
    		// Symbol tokens are fine if everything ahead of them is the same
    		if (!startsWithSymbols(tokens, startTokenIndex-1)) {
    			return null;
    		}
    		
    		// Don't start on trailing symbols
    		if (endsWithSymbols(tokens, startTokenIndex)) {
    			return null;
    		}
    	}
    }

    boolean atLeastOneSearchableTokenFound = false;

    /* utility variable: text of the current sub token, without symbols
     * attached to only one of its ends.
     */
    StringBuffer nonNoisePreviousTokens = new StringBuffer();
    FocusBase nonNoiseToRawFocus = FocusCache.getFocus();
    
    // Are all the tokens of the current sub token symbols?
    boolean allSymbolTokens = true;

    int x = startTokenIndex;
    // Walks forward from startTokenIndex; count drops by one per run of touching tokens, not per
    // raw token, so "louis-i" (three tokens with no gaps) counts as one toward numberOfTokens.
    while (x < tokens.length) {
    	// Save the information if we are going to continue
    	if (tokenStr.length() > 0) {
	    	// Can't have a break in the input.
	    	if (thisFocus.getHighestFocus() < tokens[x].getFocusLite().getLowestFocus() - 1) {
	    		
	    		// Save the last token(s)
	    		if (nonNoisePreviousTokens.length() > 0) {
		    		TextToken subToken;
		    		if (allSymbolTokens) {
		    			subToken = new TextToken(nonNoisePreviousTokens.toString(),
		    					(byte) 3, nonNoiseToRawFocus);	    			
		    		} else {
		    			subToken = new TextToken(nonNoisePreviousTokens.toString(),
		    					(byte) 0, nonNoiseToRawFocus);
		    		}

		    		// Check to see if it is noise
		    		boolean isNoise = isNotSearchable(noiseTokenList, subToken);
		    		if (!isNoise) {
		    			atLeastOneSearchableTokenFound = true;
		    		}
		    		subTokens.add(new SubToken(isNoise, subToken));

		    		// Clear the string and focus
		    		nonNoisePreviousTokens = new StringBuffer();
		    		nonNoiseToRawFocus = FocusCache.getFocus();
		    		allSymbolTokens = true;
	    		}
	    		
	    		// With count at zero, the gap marks the end of the last wanted word, so the loop
	    		// stops here and does not append the token after the gap.
	    		if (count == 0) {
	    			// We're done
	    			break;
	    		}
	    		
	    		// Count the next token after the space
		    	tokenStr.append(" ");
		    	count--;
	    	}
    	} else {
    		if (count == 0) {
    			// We're done
    			break;
    		}
    		
    		count--;
    	}
    		
    	boolean symbolsLeft = startsWithSymbols(tokens, x);
    	boolean symbolsRight = endsWithSymbols(tokens, x);
    	
    	// Not even space characters can come between the ends of this token
    	// and the next.  Make sure no symbols are tacked onto the end of the last
    	// token.
    	if ((count == 0) && (numberOfTokens == 1
					|| (!endsWithBracket(tokens, x)))
					&& (symbolsRight && !symbolsLeft)) {
    		// We're done
    		break;
    	}
    	
    	// A single-word agent keyword anywhere in the group discards the whole group unless
    	// agentKeywordGroups is true, so words the agents already recognize are not sent to the
    	// data source.
    	if (!agentKeywordGroups && keywordTokenList.contains(tokens[x].getLowerCase())) {
      	return null;
      }
      
      // Append the text
  		tokenStr.append(tokens[x].getText());
  		thisFocus = input.getFocus(thisFocus, tokens[x].getFocusLite());
      
      // Symbols attached to only one end of the sub token are left out of its text.
      if ((!symbolsLeft && !symbolsRight) || (symbolsLeft && symbolsRight)) {
	      if (tokens[x].getTokenTypeByte() != 3) {
	    		allSymbolTokens = false;
	    	}
	      
	      nonNoisePreviousTokens.append(tokens[x].getText());
	      nonNoiseToRawFocus = input.getFocus(nonNoiseToRawFocus,
	    		  tokens[x].getFocusLite());
      }
      
      x++;
    }
    
    // Fewer words than numberOfTokens remained in the input, so no group of the requested size
    // starts at this index.
    if (count > 0) {
    	return null;
    }

    // Save the last token
    if (nonNoisePreviousTokens.length() > 0) {
  		TextToken subToken;
  		if (allSymbolTokens) {
  			subToken = new TextToken(nonNoisePreviousTokens.toString(),
  					(byte) 3, nonNoiseToRawFocus);	    			
  		} else {
  			subToken = new TextToken(nonNoisePreviousTokens.toString(),
  					(byte) 0, nonNoiseToRawFocus);
  		}

  		// Check to see if it is noise
  		boolean isNoise = isNotSearchable(noiseTokenList, subToken);
  		if (!isNoise) {
  			atLeastOneSearchableTokenFound = true;
  		}
  		
  		subTokens.add(new SubToken(isNoise, subToken));
  	}

    // A group made only of noise, symbols or too-short words is never searched.
    if (!atLeastOneSearchableTokenFound) {
      return null;
    }

    // Check to see if the tokenStr matches any multi-word keywords.
    if (!agentKeywordGroups && numberOfTokens > 1 && tokenStr.length() > 0) {
    	String currentPartialMatch = tokenStr.toString().toLowerCase();
    	
    	Iterator it = multiKeywordTokenList.iterator();
      while (it.hasNext()) {
      	String keyword = (String)it.next();
        if (currentPartialMatch.contains(keyword)) {
        	return null;
        }
      }
    }

  	// Create a token if one was identified
    if (tokenStr.length() > 0) {
  		token = new TextToken(tokenStr.toString());
  		token.setFocusLite(thisFocus);
    }
    
    return token;
  }
  
  /**
   * Whether the token at index and all tokens directly before it are symbols.
   * This uses TextToken.getFocusLite to find the directly adjacent tokens.
   */
  public static boolean startsWithSymbols(TextToken[] tokens, int index) {	
  	// Walks left while each previous token ends exactly one focus position before the current one
  	// starts, i.e. while they touch with no space.
  	if (index >= tokens.length || index < 0) {
  		return false;
  	}
  	
  	if (tokens[index].getTokenTypeByte() != 3) {
	  	return false;
	  }
  	
  	// Now make sure all the tokens until the beginning of the new token
  	// also are all symbols.
  	while (index-1 >= 0 && tokens[index].getFocusLite().getLowestFocus() ==
  		tokens[index-1].getFocusLite().getHighestFocus() + 1) {
	  	if (tokens[index-1].getTokenTypeByte() != 3) {
	  		return false;
	  	}
	  	index--;
	  }
  	
  	return true;
  }

  /**
   * Whether the token at index and all tokens directly after it are symbols.
   * This uses TextToken.getFocusLite to find the directly adjacent tokens.
   */
  public static boolean endsWithSymbols(TextToken[] tokens, int index) {	
  	// Unlike startsWithSymbols, a negative index is not checked here and would throw.
  	if (index >= tokens.length) {
  		return false;
  	}
  	
  	if (tokens[index].getTokenTypeByte() != 3) {
	  	return false;
	  }
  	
  	// Now make sure all tokens until the end of the set are symbols.
  	while (index + 1 < tokens.length && tokens[index].getFocusLite().getHighestFocus() ==
  		tokens[index+1].getFocusLite().getLowestFocus() - 1) {
	  	if (tokens[index+1].getTokenTypeByte() != 3) {
	  		return false;
	  	}
	  	index++;
	  }
  	
  	return true;
  }
  
	public static boolean endsWithBracket(TextToken[] tokens, int index) {
  	if (index >= tokens.length) {
  		return false;
  	}
  	String token = tokens[index].getText();
  	
  	// True when the token at index, or any token touching it to the right, is ")" or "]".
  	if (!token.equals(RIGHT_BRACKET) && !token.equals(RIGHT_BRACKET2)) {
			// Check the next token.  
			while (index + 1 < tokens.length && tokens[index].getFocusLite().getHighestFocus() ==
				tokens[index+1].getFocusLite().getLowestFocus() - 1) {
				token = tokens[index+1].getText();
				if (token.equals(RIGHT_BRACKET) || token.equals(RIGHT_BRACKET2)) {
					return true;
				}
				index++;
			}
			return false;
  	}
  	
  	return true;
	}
  
  protected void loadNoiseFile() {
  	// Clear anything from a previous load
  	noiseTokenList.clear();
  	keywordTokenList.clear();
  	multiKeywordTokenList.clear();
  	processNoise = true;
  	
  	// No noise file, just return
  	if (noiseFile == null || noiseFile.getSource().length() == 0) {
  		return;
  	} else if (domainDefaults == null) {
  		// The file location can't be resolved yet
  		return;
  	}
  	
  	// Load the file
  	String fileSystemNoiseFileName = domainDefaults.appendWorkingDirectory(noiseFile.getSource());
		BufferedReader reader = null;
		try {
	    FileInputStream is = new FileInputStream(fileSystemNoiseFileName);
	    reader = new BufferedReader(new InputStreamReader(is,
	    	ParserParameters.getFileEncoding()));
  	} catch (FileNotFoundException e) {
  		String msg = "Unable to find LiveInterpretationMatcher noise file \""
				+ fileSystemNoiseFileName;
			log.error(msg, new LiveInterpretationErrorActuation(msg));
			return;
  	} catch (UnsupportedEncodingException e) {
  		String msg = "Unable to load LiveInterpretationMatcher noise file \""
  			+ fileSystemNoiseFileName + "\": " + e.getMessage();
  		log.error(msg, new LiveInterpretationErrorActuation(msg));
  		return;
  	}
  	
  	try {
	  	// Add the noise to the list
  		String line;
	  	while ((line = reader.readLine()) != null) {
	  		// Get rid of any extra space - this might prevent some noise tokens from matching...
	  		line = line.trim();
	  		if (line.length() > 0) {
	    		noiseTokenList.add(line.toLowerCase());
	  		}
	  	}
  	} catch (IOException e) {
  		String msg = "Unable to find LiveInterpretationMatcher noise file \""
  			+ fileSystemNoiseFileName + ": " + e.getMessage();
  		log.error(msg, new LiveInterpretationErrorActuation(msg));
  	} finally {
  		try {
  			reader.close();
  		} catch (IOException e) {
  			log.error("Unable to close LiveInterpretationMatcher noise file \""
  				+ fileSystemNoiseFileName + "\": " + e.getMessage());
  		}
  	}
  }
  
  protected BitSet getNoiseTokens(TextToken[] tokens) {
  	// Agent keywords are merged in lazily here, because the network table may not be ready when
  	// properties are set.
  	addNoiseForAgent();
  
  	BitSet noiseTokens = new BitSet(tokens.length);
  	for (int i=0; i<tokens.length; i++) {
  		if (noiseTokenList.contains(tokens[i].getLowerCase())) {
  			noiseTokens.set(i);
  		}
  	}  	
  	return noiseTokens;
  }

  protected void addNoiseForAgent() {
  	if (!processNoise) {
  		// Nothing to process
  		return;
  	} else if (addNoiseForAgent == null || addNoiseForAgent.length() == 0) {
  		// No agent is specified
  		return;
  	} else if (liveInterpretationAgent == null) {
  		log.error("Null liveInterpretationAgent");
  		return;
  	}
  	
  	// Allow for multiple addresses
  	NetworkTable table = liveInterpretationAgent.getNetworkTable();
  	// addNoiseForAgent may list several addresses separated by spaces or commas.
  	StringTokenizer tokens = new StringTokenizer(addNoiseForAgent, " ,");
  	while (tokens.hasMoreTokens()) {
	  	String address = tokens.nextToken();
	  	
	  	// Get the agent
	  	Agent agent = null;
	  	String name = AgentAddress.parseAddressForName(address);
	  	String agentClass = AgentAddress.parseAddressForClass(address);
	  	String domain = AgentAddress.parseAddressForDomainName(address);

	  	AgentAddress searchAddress = null;
	  	// An address missing class or domain is looked up as a templatized agent in the current
	  	// domain first, then in every domain until one is found.
	  	if (agentClass.equals("_UNKNOWN_")
	  		|| domain.equals("_UNKNOWN_")) {
	  		// Search for a template agent with the same name and the current domain
	  		agentClass = TemplatizedAgent.class.getName();
	  		domain = domainDefaults.getDomain().getName();
	  		searchAddress = new AgentAddress(name, agentClass, domain);
	  		agent = table.getAgent(searchAddress);
	  		if (agent == null) {
	  			// Check all the domains for the agent
	  			Domain[] domains = table.getDomains();
	  			for (int i=0; i<domains.length; i++) {
		  			searchAddress = new AgentAddress(name, agentClass, domains[i].getName());
		  			agent = table.getAgent(searchAddress);
		  			if (agent != null) {
		  				break;
		  			}	  				
	  			}
	  		}
	  	} else {
	  		searchAddress = new AgentAddress(name, agentClass, domain);
	  		agent = table.getAgent(searchAddress);
	  	}
	  	
	  	if (agent == null) {
			  // Unable to find the agent the noise tokens are taken from
				log.error("Unable to find agent " + address + " in order to obtain"
						+ " live interpretation noise tokens in matcher "
						+ getMatcherName());
				// One unknown address stops processing of the remaining ones, and processNoise
				// stays true, so the lookup is retried on every match.
				return;
			} else {
				log.info("Parsing " + searchAddress.toString() + " for live"
						+ " interpretation noise tokens for live interpretation matcher "
						+ getMatcherName());
				parseAgentsForNoiseTokens(agent);
			}
  	}
  	
  	// Save processing until something changes
  	processNoise = false;
  }
  
  protected void parseAgentsForNoiseTokens(Agent agent) {
  	// Verify that the agent contains properties for the keyword or type
  	String keyword = null;
  	if (agent instanceof StandardAgent) {
	  	Object keywordObj = ((StandardAgent)agent).getPropertyValue("keyword");
			if (keywordObj != null && keywordObj.toString().trim().length() > 0) {
				keyword = keywordObj.toString().trim().toLowerCase();
				noiseTokenList.add(keyword);
				keywordTokenList.add(keyword);
			}
  	}
		
		// Check the synonyms
		if (keyword != null && agent instanceof AASAPAgent) {
			AASAPAgent aasapAgent = (AASAPAgent)agent;
			SynonymTable synTable = aasapAgent.getSynonymTable();
			if (synTable != null) {
				try {
					SynonymList synList = synTable.getSynonyms(keyword);
					if (synList != null) {
						Synonym[] synonyms = synList.getSynonyms();
						for (int i=0; i<synonyms.length; i++) {
							String value = synonyms[i].getValue();
							if (value != null) {
								// Lower case, as the tokens they are compared with.
								value = value.toLowerCase();
								// Single-word synonyms are treated as keywords and noise;
								// multi-word ones are kept only for the substring check in
								// getAdjacentTokens.
								if (!value.contains(" ")) {
									noiseTokenList.add(value);
									// Save just the keywordTokenList that are one word (no spaces)
									keywordTokenList.add(value);
								} else {
									multiKeywordTokenList.add(value);
								}
							}
						}
					}
				} catch (DataSourceException e) {
					log.warn("Unable to open synonym file for agent "
							+ agent.getAddress().toString());
				}
			}
		}
	
		if (includeDownchainKeywords) {
			// Get the agents interested in the interpretations of this agent
			Vector interpListeners = ComponentNetworkAgent.getDownChainInterpMessageListeners(
					agent);
			for (int i=0; i<interpListeners.size(); i++) {
				// Skip templatized agents of the object type
				Agent listener = (Agent)interpListeners.get(i);
				// Recurses through downchain listeners except templatized object-type agents; a
				// cycle among listeners is not guarded against here.
				if (!(listener instanceof TemplatizedAgent) || (listener instanceof TemplatizedAgent
						&& !XmlActuation.OBJECT_TYPE_ATTRIBUTE.getValue().equals(
						((TemplatizedAgent)listener).getAgentType()))) {
					parseAgentsForNoiseTokens(listener);
				}
			}
		}
	}
  
  public LiveInterpretationDefintionStore getLiveInterpretationDefintionStore() {
		return liveInterpretationDefintionStore;
  }

  /**
   * Must replace the definition and cannot be null
   */
  public void setLiveInterpretationDefintionStore(
  		LiveInterpretationDefintionStore liveInterpretationDefintionStore) {
  	// A null store is ignored silently, so the previous definition stays in use.
  	if (liveInterpretationDefintionStore == null) {
  		return;
  	}
		this.liveInterpretationDefintionStore = liveInterpretationDefintionStore;
  }

	public String getMatcherName() {
		return matcherName;
	}

	public void setMatcherName(String matcherName) {
		this.matcherName = matcherName;
	}
	
  public int getMaxAdjacentTokens() {
		return maxAdjacentTokens;
	}

  public void setMaxAdjacentTokens(int maxAdjacentTokens) {
		this.maxAdjacentTokens = maxAdjacentTokens;
	}

	public int getMinTokenSize() {
		return minTokenSize;
	}

	public void setMinTokenSize(int minTokenSize) {
		this.minTokenSize = minTokenSize;
	}

	public int getMatchType() {
		return matchType;
	}

	public void setMatchType(int matchType) {
		this.matchType = matchType;
	}

  public FileProperty getNoiseFile() {
		return noiseFile;
	}

	public void setNoiseFile(FileProperty noiseFile) {
		// Null becomes an empty FileProperty, so loadNoiseFile can read the source without a null
		// check and treat it as no file.
		if (noiseFile == null) {
			noiseFile = new FileProperty();
		}
		
		this.noiseFile = noiseFile;
		
		// Load the file contents also
		loadNoiseFile();
	}

	public void setLiveInterpretationAgent(LiveInterpretationAgent liveInterpretationAgent) {
		this.liveInterpretationAgent = liveInterpretationAgent;
	}
	  
	@Override
	public boolean equals(Object o) {
		// Equality covers name, match type, token sizes, noise file and definition store only;
		// word boundary, inexact, keyword group and downchain flags are ignored, so two matchers
		// differing only in those compare equal.
		if (o == null) {
			return false;
		} if (!(o instanceof LiveInterpretationMatcher)) {
			return false;
		} else if (!this.getClass().equals(o.getClass())) {
			return false;
		}
		
		LiveInterpretationMatcher other = (LiveInterpretationMatcher)o;
		
		if (matcherName == null && other.getMatcherName() != null) {
			return false;
		}
		if (matcherName != null && !matcherName.equals(other.getMatcherName())) {
			return false;
		}
		if (matchType != other.getMatchType()) {
			return false;
		}
		if (minTokenSize != other.getMinTokenSize()) {
			return false;
		}	
		if (maxAdjacentTokens != other.getMaxAdjacentTokens()) {
			return false;
		}
		if (noiseFile == null && other.getNoiseFile() != null) {
			return false;
		}
		if (noiseFile != null && !noiseFile.equals(other.getNoiseFile())) {
			return false;
		}
		if (liveInterpretationDefintionStore == null && other.getLiveInterpretationDefintionStore() != null) {
			return false;
		}
		if (liveInterpretationDefintionStore != null &&
				!liveInterpretationDefintionStore.equals(other.getLiveInterpretationDefintionStore())) {
			return false;
		}
		
		return true;
	}
  
  @Override
  public int hashCode() {
  	// Built only from fields that equals also compares, so equal matchers always share a hash
  	// code.
  	if (matcherName != null && liveInterpretationDefintionStore != null) {
  		return matcherName.hashCode() + liveInterpretationDefintionStore.hashCode();
  	} else if (matcherName != null) {
  		return matcherName.hashCode();
  	} else if (liveInterpretationDefintionStore != null) {
  		return liveInterpretationDefintionStore.hashCode();
  	} else {
  		return 0;
  	}
  }
  
  public void setDomainDefaults(DomainDefaults domainDefaults) {
  	this.domainDefaults = domainDefaults;
  
  	// Load the noise file after setting the domain
  	loadNoiseFile();
  }
  
	public String getAddNoiseForAgent() {
		return addNoiseForAgent;
	}
	
	public void setAddNoiseForAgent(String addNoiseForAgent) {
		this.addNoiseForAgent = addNoiseForAgent;
		processNoise = true;
	}
	
	public PropertyEditInfo getPropertyEditInfo(String propertyName) {
    return PropertyEditInfo.generateDefaultEditInfo(this, propertyName);
  }
  
  public Boolean getWordBoundaryMatch() {
		return wordBoundaryMatch;
  }
  
  public void setWordBoundaryMatch(Boolean wordBoundaryMatch) {
  	this.wordBoundaryMatch = wordBoundaryMatch;
  }

  public Boolean getInexactMatch() {
		return inexactMatch;
  }
  
  public void setInexactMatch(Boolean inexactMatch) {
  	this.inexactMatch = inexactMatch;
  }
  
	/**
	 * Small class to contain each separate TextToken and if that token should
	 * be noise or not.  Some TextToken's may be searchable because they
	 * contain a word that isn't in the noise list, or one of the subTokens
	 * may be symbols and the other might not be.
	 */
  protected static class SubToken {
  	protected boolean noise;
  	protected TextToken textToken;
  	
  	public SubToken(boolean noise, TextToken textToken) {
  		this.noise = noise;
  		this.textToken = textToken;
  	}
  	
  	public boolean isNoise() {
  		return noise;
  	}
  	
  	public TextToken getToken() {
  		return textToken;
  	}
  	
  	@Override
  	public String toString() {
  		return textToken.getText();
  	}
  }
}
