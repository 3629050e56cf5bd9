package com.miretra.liveInterpretation;

import com.miretra.core.nlp.text.TextToken;
import com.miretra.utils.log.LogManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * A specialized LuceneLiveInterpretationMatcher that uses snowball analyzer to
 * perform stemming.
 * 
 */
public class SnowballLiveInterpretationMatcher extends
    LuceneLiveInterpretationMatcher {
  private static final String COLON = ":";

  private static final String QUOTES = "\"";

  private static final String STAR = "*";

  protected static LogManager log = new LogManager(
      SnowballLiveInterpretationMatcher.class.getName());

  public static final String ENABLE = "Enable";

  public static final String LANGUAGE = "Language";

  public static final String DEFAULT_FIELD = "DefaultField";

  /**
   * Indicates whether to use the Snowball stemmer to calculate matches.
   */
  protected Boolean enable = Boolean.TRUE;

  /**
   * Name of the language the stemmer should use for calculation.
   */
  protected String language = "English";

  /**
   * Default field of the {@link QueryParser}.
   */
  protected String defaultField = "";

  /**
   * Query parser to use to create the {@link Query} object.
   */
  protected QueryParser queryParser = null;

  /**
   * Snowball analyzer to initialize to the {@link QueryParser}.
   */
  protected SnowballAnalyzer snowballAnalyzer = null;

  /**
   * Contains the stemmed forms of the incoming phrase's tokens.
   */
  protected Map<String, String> stemCache = new HashMap<String, String>();

  /**
   * 
   * @see com.miretra.liveInterpretation.LuceneLiveInterpretationMatcher#getPropertyNames()
   */
  public Vector getPropertyNames() {
    Vector names = super.getPropertyNames();
    names.add(ENABLE);
    names.add(LANGUAGE);
    names.add(DEFAULT_FIELD);
    return names;
  }

  /**
   * Returns a set of results to use for the provided query arguments.
   * 
   * @param queryText
   *          the phrase to match against
   * @param searchField
   *          the name of the field to match the phrase with
   * @param matchType
   *          specifies whether to match completely, or perform "starts with" or
   *          "ends with"
   * @param maxReturnNumber
   *          the cap on the number of matches to return
   * @return a <code>LiveInterpretationResults</code> instance
   * @see com.miretra.liveInterpretation.LuceneLiveInterpretationMatcher#performQuery(java.lang.String,
   *      java.lang.String, int, int)
   */
  public LiveInterpretationResults performQuery(String queryText,
      String searchField, int matchType, int maxReturnNumber) {
    if (!enable) {
      return super.performQuery(queryText, searchField, matchType,
          maxReturnNumber);
    }
    // When stemming is enabled, suggestions are never produced.
    return LiveInterpretationResults.EMPTY_RESULTS;
  }

  /**
   * Left empty, so no initial suggestions are precomputed; the base constructor path and setters
   * do no index probing for this class.
   */
  protected void setInitValues() {
  }

  /**
   * 
   * Custom implementation of the <code>performQuery</code> method that applies
   * the Snowball analyzer prior to querying the Lucene index.
   * 
   * @return a new <code>LiveInterpretationResults</code> instance, possibly
   *         empty
   * @see com.miretra.liveInterpretation.LuceneLiveInterpretationMatcher#performQuery(java.util.HashMap,
   *      TextToken[], Vector, Vector)
   */
  protected LiveInterpretationResults performQuery(HashMap mapReturnStores,
      TextToken tokens[], Vector tokenGroups, Vector searchFields) {
    // Call the default method if the Snowball stemmer is not enabled
    if (!enable) {
      return super.performQuery(mapReturnStores, tokens, tokenGroups,
          searchFields);
    }
    // Initialize the Snowball analyzer, if it hasn't been already
    try {
      // The parser is built lazily and reset to null by the language, default field and stop-word
      // setters, so the next query picks up the change.
      if (queryParser == null) {
        snowballAnalyzer = new SnowballAnalyzer(language, stopWords);
        // The analyzer looks up the stemmer of its language only when it makes a stream, so a
        // language without one fails here, where the base query takes over, and not in the parse.
        snowballAnalyzer.tokenStream(defaultField, new StringReader(""));
        queryParser = new QueryParser(defaultField, snowballAnalyzer);
      }
    } catch (Exception all) {
      snowballAnalyzer = null;
      log.error("Unable to parse query using snowball analyzer: "
          + all.getMessage());
      // The analyzer could not be created. Default to the base class's
      // functionality.
      return super.performQuery(mapReturnStores, tokens, tokenGroups,
          searchFields);
    }
    IndexSearcher indexSearcher = getIndexSearcher();
    if (indexSearcher == null) {
      return LiveInterpretationResults.EMPTY_RESULTS;
    }
    LiveInterpretationResults liResults = new LiveInterpretationResults();
    for (int i = 0; i < searchFields.size(); i++) {
      String searchField = (String) searchFields.get(i);
      FilterInfo filter = filterMap.get(searchField);
      if (filter != null && filter.getSuggestionsOnly()) {
        // Skip this field if it is a suggestion-only field
        continue;
      }
      for (int j = 0; j < tokens.length; j++) {
        StringBuffer buffer = new StringBuffer();
        Query query = null;
        String matchText = null;
        if (!makeLowerCase) {
          matchText = tokens[j].getText();
        } else {
          matchText = tokens[j].getLowerCase();
        }
        buffer.append(searchField);
        buffer.append(COLON);
        // Deal with phrases that have dashes in them
        if (matchText.contains("-") && !matchText.equals("-")) {
          // Set the quotes to tell the query parser to parse the match text
          // as a phrase
          String[] phraseTerms = matchText.split("-");
          buffer.append(QUOTES);
          for (int p = 0; p < phraseTerms.length; p++) {
            // Each part is escaped so that query syntax characters in the user text are taken
            // literally.
            buffer.append(QueryParser.escape(phraseTerms[p]));
            if (p < (phraseTerms.length - 1)) {
              buffer.append(" ");
            }
          }
          buffer.append(QUOTES);
        } else {
          if (wildcardSearch) {
            buffer.append(QueryParser.escape(matchText));
            // The trailing star makes the parser build a prefix query. Prefix terms are generally
            // not run through the analyzer, so they are not stemmed.
            buffer.append(STAR);
          } else {
            buffer.append(QueryParser.escape(matchText));
          }
        }
        try {
          query = queryParser.parse(buffer.toString());
        } catch (ParseException e) {
          log.error("Unable to parse query using snowball analyzer: "
              + e.getMessage());
          // A token that cannot be parsed is skipped, and the other tokens are still searched.
          continue;
        }
        performSearch(searchField, query, liResults, maximumResults, matchType,
            tokens[j].getText(), false, indexSearcher);
      }
    }
    closeIndexSearcher(indexSearcher);
    return liResults;
  }

  /**
   * Performs calculation of stemmed word tokens based on the chosen
   * {@link #language}.
   */
  protected void handleResults(HashMap mapReturnStores, Vector tokens,
      LiveInterpretationResults results) {
    if (results == null) {
      return;
    }
    if (enable) {
      // Perform stemming of the match text
      stemCache.clear();
      // Only the first search field is used to choose the analyzer field for stemming.
      Vector searchFields = liveInterpretationDefintionStore.getSearchFields();
      if (searchFields.size() == 0) {
        return;
      }
      String searchField = (String) searchFields.elementAt(0);
      // Without an analyzer, as when it could not be made, the base query ran and nothing is
      // stemmed.
      for (int i = 0; snowballAnalyzer != null && i < tokens.size(); i++) {
        TextToken currentToken = (TextToken) tokens.elementAt(i);
        TokenStream tokenStream = snowballAnalyzer.tokenStream(searchField,
            new StringReader(currentToken.getLowerCase()));
        StringBuffer stemmedToken = new StringBuffer();
        while (true) {
          try {
            Token token = tokenStream.next();
            if (token == null) {
              break;
            }
            stemmedToken.append(token.termText());
            stemmedToken.append(" ");
          } catch (IOException e) {
            log.error("Error getting stemmed tokens: " + e.getMessage());
          }
        }
        // The cache is keyed by the lowercased token, and the value is its stems joined by single
        // spaces. For example, "running shoes" gives "run shoe".
        stemCache.put(currentToken.getLowerCase(), stemmedToken.toString()
            .trim());
      }
    }
    super.handleResults(mapReturnStores, tokens, results);
  }

  /**
   * Matches using the cached stemmed form of the search term, if there is one.
   */
  protected boolean matchFound(String searchTerm, Pattern startPattern,
      Pattern endPattern, Pattern substringPattern, String result) {
    // A search term with no cached stem is matched as is.
    String stemText = stemCache.get(searchTerm);
    if (stemText == null) {
      stemText = searchTerm;
    }
    return super.matchFound(stemText, startPattern, endPattern, substringPattern,
        result);
  }

  /**
   * Returns the enable property.
   * 
   * @return Value for the enable
   */
  public Boolean getEnable() {
    return enable;
  }

  /**
   * Sets the enable property.
   * 
   * @param enable
   *          The value to set enable
   */
  public void setEnable(Boolean enable) {
    this.enable = enable;
  }

  /**
   * Returns the language property.
   * 
   * @return Value for the language
   */
  public String getLanguage() {
    return language;
  }

  /**
   * Sets the language property.
   * 
   * @param language
   *          The value to set language
   */
  public void setLanguage(String language) {
    this.language = language;
    queryParser = null;
  }

  /**
   * Returns the defaultField property.
   * 
   * @return Value for the defaultField
   */
  public String getDefaultField() {
    return defaultField;
  }

  /**
   * Sets the defaultField property.
   * 
   * @param defaultField
   *          The value to set defaultField
   */
  public void setDefaultField(String defaultField) {
    this.defaultField = defaultField;
    queryParser = null;
  }

  /**
   * Sets the stopwords that the analyzer will remove when processing the query
   * string.
   */
  public void setStopWords(String[] stopWords) {
    super.setStopWords(stopWords);
    queryParser = null;
  }
}
