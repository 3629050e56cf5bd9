package com.miretra.liveInterpretation;

import com.miretra.core.agents.FileProperty;
import com.miretra.core.converter.ListPropertyEditInfo;
import com.miretra.core.converter.ObjectIntrospector;
import com.miretra.core.converter.PropertyAccessInfo;
import com.miretra.core.converter.PropertyEditInfo;
import com.miretra.core.kernel.RunParameters;
import com.miretra.core.nlp.text.TextToken;
import com.miretra.utils.log.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiPhraseQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

/**
 * A specialized {@link LiveInterpretationMatcher} that uses a Lucene index to
 * perform matching.
 * 
 */
public class LuceneLiveInterpretationMatcher extends LiveInterpretationMatcher {
  /**
   * Prefix marker for a truncated "ends with" result: a long value is returned as this marker
   * followed by the query text.
   */
  private static final String START_MATCH = "x ";

  /**
   * Suffix marker for a truncated "starts with" result; both markers are used around the query text
   * for match type 0.
   */
  private static final String END_MATCH = " x";

  protected static LogManager log = new LogManager(
      LuceneLiveInterpretationMatcher.class.getName());

  public static final String WILDCARD = "*";

  public static final String INDEX_DIRECTORY = "IndexDirectory";

  public static final String WILDCARD_SEARCH = "WildcardSearch";

  public static final String MAXIMUM_RESULTS = "MaximumResults";

  public static final String GENERATE_SUGGESTIONS = "GenerateSuggestions";

  public static final String FILTERS = "Filters";

  public static final String MAKE_LOWER_CASE = "MakeLowerCase";

  /**
   * Value length above which a token-search result is replaced by the query text plus the match
   * markers. It is also the default for maximumResults.
   */
  public static final int MAX_RETURN_CHAR_COUNT = 50;

  /**
   * Letters probed in order by setInitValues to collect the initial suggestions for each search
   * field.
   */
  public static String[] firstLetters = {"a", "b", "c", "d", "e", "f", "g",
      "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
      "v", "w", "x", "y", "z"};

  /**
   * Cap on the initial suggestions per field. Each letter's results are added in full before the
   * cap is checked, so a field can end up with more than this.
   */
  public static int maxInitialResultNum = 10;

  public static final PropertyEditInfo FILTER_EDIT_INFO = new ListPropertyEditInfo(
      true,
      ObjectIntrospector.getClassPropertyAccessInfo(
          LuceneLiveInterpretationMatcher.class, FILTERS),
      new PropertyEditInfo(true, new PropertyAccessInfo("Filters",
          FilterInfo.class)));

  /**
   * Maximum number of results collected for each token search.
   */
  protected Integer maximumResults = Integer.valueOf(MAX_RETURN_CHAR_COUNT);

  /**
   * The location of the index being searched.
   */
  protected String indexDirectory = null;

  /**
   * A list of additional filters to apply to the query, as {@link FilterInfo}
   * objects.
   */
  protected List<FilterInfo> filters = new ArrayList<FilterInfo>();

  /**
   * Indicates whether the matcher should perform a search when there are no
   * word arguments. An initial un-filtered set of results will be shown if this
   * is enabled.
   */
  protected Boolean generateSuggestions = Boolean.TRUE;

  /**
   * Indicates whether the matches should be made using lower-case values.
   */
  protected Boolean makeLowerCase = Boolean.TRUE;

  /**
   * Indicates whether query words should be matched using
   * <code>PrefixQuery</code>s.
   */
  protected Boolean wildcardSearch = Boolean.FALSE;

  /**
   * Stores the initial values for each search field, set by
   * {@link #setInitValues()}.
   */
  protected Map<String, LiveInterpretationResults> intitalReturnValues = new HashMap<String, LiveInterpretationResults>();

  /**
   * List of stop-words to disregard when evaluating word-based queries.
   */
  protected String[] stopWords = new String[0];

  /**
   * Mapping of search field values to filter values. Derived from the
   * {@link #filters} list.
   */
  protected Map<String, FilterInfo> filterMap = new HashMap<String, FilterInfo>();

  /**
   * 
   * Set the initial values for all the search fields.
   */
  protected void setInitValues() {
    // Cleared first so that fields no longer in the definition store keep no stale suggestions.
    intitalReturnValues.clear();
    Vector searchFields = liveInterpretationDefintionStore.getSearchFields();
    for (int i = 0; i < searchFields.size(); i++) {
      String searchField = (String) searchFields.get(i);
      LiveInterpretationResults liResults = new LiveInterpretationResults();
      // The loop stops after the first letter whose results bring the total to the cap. For
      // example, with a cap of 10, if "a" yields 4 and "b" yields 7, the field keeps 11.
      for (int j = 0; j < firstLetters.length; j++) {
        LiveInterpretationResults results = performQuery(firstLetters[j],
            searchField, PREFIX_MATCH, maxInitialResultNum);
        for (int k = 0; k < results.size(); k++) {
          Map result = results.get(k);
          liResults.addResult(result);
        }
        if (liResults.size() >= maxInitialResultNum) {
          break;
        }
      }
      intitalReturnValues.put(searchField, liResults);
    }
  }

  /**
   * Sets the stop words for the lucene matcher
   * 
   * @param stopWords
   */
  public void setStopWords(String[] stopWords) {
    if (stopWords != null) {
      this.stopWords = stopWords;
    }
  }

  /**
   * Return the initial values set in the setInitValues() method.
   * 
   * @param searchField
   *          the search field whose initial values to return
   * @return the initial results, or empty results if there are none
   */
  protected LiveInterpretationResults getInitValues(String searchField) {
    LiveInterpretationResults results = intitalReturnValues.get(searchField);
    if (results == null) {
      // The shared EMPTY_RESULTS instance is returned here, not a fresh object.
      return LiveInterpretationResults.EMPTY_RESULTS;
    }
    return results;
  }

  /**
   * Encapsulates the logic needed for performing a query in Lucene. A phrase,
   * prefix or term search is performed for each token.
   * 
   * {@inheritDoc}
   */
  protected LiveInterpretationResults performQuery(HashMap mapReturnStores,
      TextToken tokens[], Vector tokenGroups, Vector searchFields) {
    IndexSearcher indexSearcher = getIndexSearcher();
    if (indexSearcher == null) {
      return LiveInterpretationResults.EMPTY_RESULTS;
    }
    LiveInterpretationResults liResults = new LiveInterpretationResults();

    for (int i = 0; i < searchFields.size(); i++) {
      String searchField = (String) searchFields.get(i);
      FilterInfo filter = filterMap.get(searchField);
      // Suggestion-only fields are searched only by the String performQuery, never by token
      // searches.
      if (filter != null && filter.getSuggestionsOnly()) {
        // Skip this field if it is a suggestion-only field
        continue;
      }
      for (int j = 0; j < tokens.length; j++) {
        Query query = null;

        String matchText = null;
        if (!makeLowerCase) {
          matchText = tokens[j].getText();
        } else {
          matchText = tokens[j].getLowerCase();
        }

        // A hyphenated token is split on "-" and matched either as a phrase or as a prefix of its
        // first part.
        if (matchText.contains("-")) {
          PhraseQuery phraseQuery = new PhraseQuery();
          String[] phraseTerms = matchText.split("-");
          boolean isSingleLetter = false;
          for (int p = 0; p < phraseTerms.length; p++) {
            // A one-character part makes a phrase query too narrow, so the query falls back to a
            // prefix of the first part. For example, "x-ray" becomes a prefix query on "x".
            if (phraseTerms[p].length() == 1) {
              isSingleLetter = true;
            }
          }
          if (wildcardSearch || isSingleLetter) {
            query = new PrefixQuery(new Term(searchField,
                phraseTerms[0]));
          } else {
            for (int p = 0; p < phraseTerms.length; p++) {
              phraseQuery.add(new Term(searchField, phraseTerms[p]));
            }
            // Matching a phrase
            query = phraseQuery;
          }
        } else {
          if (wildcardSearch) {
            query = new PrefixQuery(new Term(searchField, matchText));
          } else {
            query = new TermQuery(new Term(searchField, matchText));
          }
        }
        // The original-case token text is passed in; performSearch lowercases it before comparing.
        performSearch(searchField, query, liResults, maximumResults,
            matchType, tokens[j].getText(), false, indexSearcher);
      }
    }
    // The searcher is opened and closed on every call, so no index handle outlives a query.
    closeIndexSearcher(indexSearcher);
    return liResults;
  }

  /**
   * Encapsulates the logic needed for performing a query in Lucene.
   */
  public LiveInterpretationResults performQuery(String queryText,
      String searchField, int matchType, int maxMatchNum) {
    // When suggestions are disabled, this returns nothing even for a non-empty query.
    // setInitValues therefore also ends up empty.
    if (!generateSuggestions) {
      return LiveInterpretationResults.EMPTY_RESULTS;
    }
    IndexSearcher indexSearcher = getIndexSearcher();
    if (indexSearcher == null) {
      return LiveInterpretationResults.EMPTY_RESULTS;
    }
    LiveInterpretationResults results = new LiveInterpretationResults();
    if (queryText != null && queryText.length() != 0) {
      if (makeLowerCase) {
        queryText = queryText.toLowerCase();
      }

      Query query = null;
      // For a multi-word query, every word but the last must match exactly in sequence, and the
      // last word may match any indexed term it prefixes.
      String queryArray[] = queryText.split("\\s+");
      if (queryArray.length != 1) {
        MultiPhraseQuery multiPhraseQuery = new MultiPhraseQuery();
        int i = 0;
        for (i = 0; i < queryArray.length - 1; i++) {
          multiPhraseQuery.add(new Term(searchField, queryArray[i]));
        }
        try {
          String termText = queryArray[queryArray.length - 1];
          IndexReader reader = indexSearcher.getIndexReader();
          // TermEnum starts at the first term that is at or after the given term. The loop walks
          // every remaining term in the index, not just this field's, and filters by field and
          // prefix.
          TermEnum termEnum = reader.terms(new Term(searchField, termText));
          List<Term> termList = new ArrayList<Term>();
          try {
            do {
              // The first term is read before next() is called, because reader.terms(Term) is
              // already positioned on a term, or on none past the index's last term.
              Term currentTerm = termEnum.term();
              if (currentTerm != null && currentTerm.field().equals(searchField)
                  && currentTerm.text().toLowerCase().startsWith(termText)) {
                termList.add(currentTerm);
              }
            } while (termEnum.next());
          } finally {
            termEnum.close();
          }
          // If no term matches the last word, the phrase cannot match, so the query returns empty
          // early and closes the searcher first.
          if (termList.size() == 0) {
            closeIndexSearcher(indexSearcher);
            return LiveInterpretationResults.EMPTY_RESULTS;
          }
          multiPhraseQuery
              .add(termList.toArray(new Term[0]));
        } catch (Exception e) {
          log.error("Unable to perform lucene search using index directory "
              + indexDirectory + ": " + e.getMessage());
        }
        query = multiPhraseQuery;
      } else {
        // A single word is matched as a prefix of the field's terms.
        query = new PrefixQuery(new Term(searchField, queryArray[0]));
      }
      performSearch(searchField, query, results, maxMatchNum, matchType,
          queryText, true, indexSearcher);
      closeIndexSearcher(indexSearcher);
      return results;
    } else {
      closeIndexSearcher(indexSearcher);
      // An empty or null query shows the suggestions precomputed for the field.
      return getInitValues(searchField);
    }
  }

  /**
   * Runs the query and adds the matching field values to the results. Match
   * types: 0 any, 1 exact, 2 starts with, 3 ends with.
   */
  protected void performSearch(String searchField, Query query,
      LiveInterpretationResults results, int maxResults, int matchType,
      String queryText, boolean generateSuggestions, IndexSearcher indexSearcher) {
    Query query2 = query;
    // Lowercased so it can be compared with the lowercased document text below.
    queryText = queryText.toLowerCase();
    try {
      // Apply a filter, if one is configured that applies to the search field
      // being queried
      int currentMaxResults = 0;
      FilterInfo filter = filterMap.get(searchField);
      // When a filter is set, results are restricted to documents whose filter field equals the
      // filter value, in addition to matching the query.
      if (filter != null && filter.getFilter() != null
          && filter.getFilter().length() > 0) {
        BooleanQuery superQuery = new BooleanQuery();
        superQuery.add(new BooleanClause(new TermQuery(new Term(filter
            .getFilter(), filter.getValue())), BooleanClause.Occur.MUST));
        superQuery.add(new BooleanClause(query2, BooleanClause.Occur.MUST));
        query2 = superQuery;
      }

      Hits hits = indexSearcher.search(query2);

      List<String> addedValues = new ArrayList<String>();
      for (int i = 0; i < hits.length(); i++) {
        long startDocLoadingTime = System.currentTimeMillis();
        Document doc = hits.doc(i);
        long elapsedTime = System.currentTimeMillis() - startDocLoadingTime;
        // A single document load that takes longer than 200 ms is logged at info level.
        if (elapsedTime > 200) {
          log.info(matcherName
              + " too slow loading result doc on searching: "
              + searchField + ". Time taken: " + elapsedTime
              + " milliseconds");
        }

        String docText = doc.get(searchField);
        if (docText != null) {
          docText = docText.toLowerCase();
          // Match types: 0 means any, 1 means equals, 2 means starts with, 3 means ends with. The
          // check compares the whole field value, not just the matched term, so Lucene hits can
          // still be dropped here.
          if (matchType == SUBSTRING_MATCH
              || (matchType == PREFIX_MATCH && docText
                  .startsWith(queryText))
              || (matchType == SUFFIX_MATCH && docText
                  .endsWith(queryText))
              || (matchType == EXACT_MATCH && docText
                  .equals(queryText))) {
            if (generateSuggestions) {
              // For suggestions, the value is cut to its first maxAdjacentTokens words. For
              // example, with maxAdjacentTokens 2, "big red apple" becomes "big red".
              String parts[] = docText.split("\\s+");
              if (parts.length > maxAdjacentTokens) {
                StringBuffer retVal = new StringBuffer();
                for (int j = 0; j < maxAdjacentTokens; j++) {
                  retVal.append(parts[j]);
                  if (j < (maxAdjacentTokens - 1)) {
                    retVal.append(" ");
                  }
                }
                docText = retVal.toString();
              }
            } else {
              // When a token-search value is longer than the limit, it is replaced by the query
              // text plus the markers. For example, with type 2, "foo" becomes "foo x".
              if (docText.length() > MAX_RETURN_CHAR_COUNT) {
                if (matchType == PREFIX_MATCH) {
                  docText = queryText + END_MATCH;
                } else if (matchType == SUFFIX_MATCH) {
                  docText = START_MATCH + queryText;
                } else if (matchType == SUBSTRING_MATCH) {
                  docText = START_MATCH + queryText + END_MATCH;
                } else {
                  docText = queryText;
                }
              }
            }
            // Duplicates are removed only within this call; the same value may still be added
            // again by another call.
            if (!addedValues.contains(docText)) {
              Map result = new HashMap();
              result.put(searchField, docText);
              results.addResult(result);
              currentMaxResults++;
              addedValues.add(docText);
              if (currentMaxResults >= maxResults) {
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("Unable to perform lucene search using index directory "
          + indexDirectory + ": " + e.getMessage());
    }
  }

  /**
   * Returns the indexDirectory.
   * 
   * @return String
   */
  public String getIndexDirectory() {
    return indexDirectory;
  }

  /**
   * Sets the indexDirectory.
   * 
   * @param indexDirectory
   *          The indexDirectory to set
   */
  public void setIndexDirectory(String indexDirectory) {
    this.indexDirectory = indexDirectory;
    // Checks that the directory opens and then rebuilds the initial suggestions, so they always
    // reflect the most recently set index.
    if (this.indexDirectory != null) {
      try {
        FSDirectory applicationDirectory = FSDirectory
            .getDirectory(RunParameters
                .appendWorkingDirectory(this.indexDirectory), false);
        if (applicationDirectory == null) {
          log.error("Got null lucene index directory in "
              + RunParameters.appendWorkingDirectory(this.indexDirectory));
        }
        setInitValues();
      } catch (ArrayIndexOutOfBoundsException e) {
        log
            .error("Got ArrayIndexOutOfBoundsException - this generally happens in lucene when then the index is a newer version than the indexing jar file");
      } catch (Exception e) {
        log.error("Unable to perform lucene search using index directory "
            + RunParameters.appendWorkingDirectory(this.indexDirectory) + ": "
            + e.getMessage());
      }

    }
  }

  /**
   * Returns an <code>IndexSearcher</code> initialized using the index directory
   * specified by {@link #indexDirectory}.
   * 
   * @return an initialized <code>IndexSearcher</code>.
   */
  protected IndexSearcher getIndexSearcher() {
    IndexSearcher indexSearcher = null;
    if (indexDirectory != null && indexDirectory.length() != 0) {
      try {
        FSDirectory applicationDirectory = FSDirectory
            .getDirectory(RunParameters.appendWorkingDirectory(indexDirectory));
        indexSearcher = new IndexSearcher(applicationDirectory);
      } catch (Exception e) {
        log.error("Unable to perform lucene search using index directory "
            + RunParameters.appendWorkingDirectory(indexDirectory) + ": "
            + e.getMessage());
      }
    }
    return indexSearcher;
  }

  /**
   * Shuts down the <code>IndexSearcher</code>.
   * 
   * @param indexSearcher
   *          the search to shut down
   */
  protected void closeIndexSearcher(IndexSearcher indexSearcher) {
    if (indexSearcher != null) {
      try {
        indexSearcher.close();
      } catch (IOException e) {
        log.error("Unable to close lucene index searcher: " + e.getMessage());
      }
    }
  }

  /**
   * @see com.miretra.liveInterpretation.LiveInterpretationMatcher#getPropertyNames()
   */
  public Vector getPropertyNames() {
    Vector names = super.getPropertyNames();
    names.add(INDEX_DIRECTORY);
    names.add(WILDCARD_SEARCH);
    names.add(MAXIMUM_RESULTS);
    names.add(MAKE_LOWER_CASE);
    names.add(GENERATE_SUGGESTIONS);
    names.add(FILTERS);
    return names;
  }

  /**
   * Returns the <code>PropertyEditInfo</code> for the provided property name.
   * 
   * @param property
   *          the property name for which to return the edit info
   * @return a <code>PropertyEditInfo</code> instance
   * @see com.miretra.liveInterpretation.LiveInterpretationMatcher#getPropertyEditInfo(java.lang.String)
   */
  public PropertyEditInfo getPropertyEditInfo(String property) {
    // The match is case-insensitive. Every other property uses the generated default edit info.
    if (property.equalsIgnoreCase(FILTERS)) {
      return FILTER_EDIT_INFO;
    }
    return PropertyEditInfo.generateDefaultEditInfo(this, property);
  }

  /**
   * Returns the maximum number of result records to display.
   * 
   * @return the maximum results to display, as an {@link Integer} object
   */
  public Integer getMaximumResults() {
    return maximumResults;
  }

  /**
   * Sets the maximum number of result records to display.
   * 
   * @param maximumResults
   *          the maximum number of results to display
   */
  public void setMaximumResults(Integer maximumResults) {
    this.maximumResults = maximumResults;
  }

  /**
   * Returns the filters list property.
   * 
   * @return the list of filters, as a <code>List</code> of {@link FilterInfo}
   *         objects
   */
  public List getFilters() {
    return filters;
  }

  /**
   * Sets the list of filters.
   * 
   * @param filters
   *          the filter list
   */
  public void setFilters(List<FilterInfo> filters) {
    this.filters = filters;
    // The map is rebuilt from the new list.
    parseFilters();
  }

  /**
   * Stores the {@link FilterInfo} objects in {@link #filterMap}, keyed by
   * search field.
   */
  protected void parseFilters() {
    // When two filters share a search field, the later one wins.
    filterMap.clear();
    for (int i = 0; i < filters.size(); i++) {
      FilterInfo info = filters.get(i);
      filterMap.put(info.getSearchField(), info);
    }
  }

  /**
   * Returns the generateSuggestions property.
   * 
   * @return true if suggestions are to be returned
   */
  public Boolean getGenerateSuggestions() {
    return generateSuggestions;
  }

  /**
   * Sets the generateSuggestions property.
   * 
   * @param generateSuggestions
   *          the given value for the generateSuggestions, true if suggestions
   *          are to be returned
   */
  public void setGenerateSuggestions(Boolean generateSuggestions) {
    this.generateSuggestions = generateSuggestions;
  }

  /**
   * Returns the makeLowerCase property.
   * 
   * @return true if the makeLowerCase property is invoked
   */
  public Boolean getMakeLowerCase() {
    return makeLowerCase;
  }

  /**
   * Sets the makeLowerCase property.
   * 
   * @param makeLowerCase
   *          the given value for the makeLowerCase, true if the makeLowerCase
   *          property is to be invoked
   */
  public void setMakeLowerCase(Boolean makeLowerCase) {
    this.makeLowerCase = makeLowerCase;
  }

  /**
   * Sets the noise file and populates the initial live interpretation results.
   * 
   * @param noiseFile
   *          the noise file to assign to the matcher
   * @see com.miretra.liveInterpretation.LiveInterpretationMatcher#setNoiseFile(com.miretra.core.agents.FileProperty)
   */
  public void setNoiseFile(FileProperty noiseFile) {
    super.setNoiseFile(noiseFile);
    // Initial suggestions are recomputed after the noise file changes.
    setInitValues();
  }

  /**
   * Returns the wildcardSearch property.
   * 
   * @return true if the wildcardSearch property is invoked
   */
  public Boolean getWildcardSearch() {
    return wildcardSearch;
  }

  /**
   * Sets the wildcardSearch property value.
   * 
   * @param wildcardSearch
   *          the given value for the wildcardSearch property
   */
  public void setWildcardSearch(Boolean wildcardSearch) {
    this.wildcardSearch = wildcardSearch;
  }

  /**
   * Encapsulates information about additional fields that should be queried
   * along with the search field.
   * 
   */
  protected static class FilterInfo {

    /**
     * The name of the field to search in {@link IndexSearcher} results.
     */
    protected String searchField = "";

    /**
     * The name of the field to filter {@link IndexSearcher} results with.
     */
    protected String filter = "";

    /**
     * value - Test that the filter value is equivalent to.
     */
    protected String value = "";

    /**
     * suggestionsOnly - Whether the search field is used for suggestions only
     * and skipped in token searches.
     */
    protected Boolean suggestionsOnly = Boolean.FALSE;

    public FilterInfo() {
    }

    /**
     * Returns the searchField property.
     * 
     * @return the search field name
     */
    public String getSearchField() {
      return searchField;
    }

    /**
     * Returns the filter property.
     * 
     * @return the filter field name
     */
    public String getFilter() {
      return filter;
    }

    /**
     * Returns the value property.
     * 
     * @return the filter value
     */
    public String getValue() {
      return value;
    }

    /**
     * Sets the searchField property.
     * 
     * @param searchField
     *          the given value for the searchField property
     */
    public void setSearchField(String searchField) {
      this.searchField = searchField;
    }

    /**
     * Sets the filter property.
     * 
     * @param filter
     *          the given value for the filter property
     */
    public void setFilter(String filter) {
      this.filter = filter;
    }

    /**
     * Sets the value property.
     * 
     * @param value
     *          the given value for the value property
     */
    public void setValue(String value) {
      this.value = value;
    }

    /**
     * Returns the suggestionsOnly property.
     * 
     * @return true if the suggestionsOnly property is invoked
     */
    public Boolean getSuggestionsOnly() {
      return suggestionsOnly;
    }

    /**
     * Sets the suggestionsOnly property.
     * 
     * @param suggestionsOnly
     *          the given value for the suggestionsOnly, true if suggestions are
     *          to be returned
     */
    public void setSuggestionsOnly(Boolean suggestionsOnly) {
      this.suggestionsOnly = suggestionsOnly;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
      // Uses the same four fields as equals, so equal objects have equal hashes.
      final int PRIME = 31;
      int result = 1;
      result = PRIME * result + ((filter == null) ? 0 : filter.hashCode());
      result = PRIME * result
          + ((searchField == null) ? 0 : searchField.hashCode());
      result = PRIME * result
          + ((suggestionsOnly == null) ? 0 : suggestionsOnly.hashCode());
      result = PRIME * result + ((value == null) ? 0 : value.hashCode());
      return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final FilterInfo other = (FilterInfo) obj;
      if (filter == null) {
        if (other.filter != null)
          return false;
      } else if (!filter.equals(other.filter))
        return false;
      if (searchField == null) {
        if (other.searchField != null)
          return false;
      } else if (!searchField.equals(other.searchField))
        return false;
      if (suggestionsOnly == null) {
        if (other.suggestionsOnly != null)
          return false;
      } else if (!suggestionsOnly.equals(other.suggestionsOnly))
        return false;
      if (value == null) {
        if (other.value != null)
          return false;
      } else if (!value.equals(other.value))
        return false;
      return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
      // This throws a NullPointerException if suggestionsOnly has been set to null.
      return searchField + ": " + filter + " = " + value
          + (suggestionsOnly.booleanValue() ? " (suggestion only)" : "");
    }
  }
}
