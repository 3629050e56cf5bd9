/*
 * Runs a set of LiveInterpretationMatcher objects over a tokenized input and passes the collected
 * matches down the agent chain. initiateInterpretation builds a DBContent keyed by each matcher's
 * data store names. handleMatch then picks the matchers and tokens to use: by default, each
 * matcher held in matcherSearchInfo with the input's own tokens; when the input's context carries
 * limit topics, only matchers whose data stores those limits name. getMatchesTimed runs the chosen
 * matchers on WorkerThreads or one after another, each writing into the shared content. The
 * content is then attached to an AdvancedTextInput and broadcast.
 */
package com.miretra.liveInterpretation;

import com.miretra.core.agents.AASAPListener;
import com.miretra.core.agents.ComponentNetworkAgent;
import com.miretra.core.agents.InteractionListener;
import com.miretra.core.agents.StandardAgent;
import com.miretra.core.io.Context;
import com.miretra.core.io.Interaction;
import com.miretra.core.io.LimitTopic;
import com.miretra.core.io.MatcherLimits;
import com.miretra.core.io.TableLimit;
import com.miretra.core.io.TopicInterface;
import com.miretra.core.io.TopicList;
import com.miretra.core.io.XmlTopic;
import com.miretra.core.kernel.Agent;
import com.miretra.core.kernel.AgentAddress;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.messages.InitiateInterpretationMessage;
import com.miretra.core.messages.InteractionMessage;
import com.miretra.core.messages.InteractionResultMessage;
import com.miretra.core.nlp.text.ActuationInterface;
import com.miretra.core.nlp.text.AdvancedTextInput;
import com.miretra.core.nlp.text.Claim;
import com.miretra.core.nlp.text.ClaimList;
import com.miretra.core.nlp.text.Input;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.core.nlp.text.TextToken;
import com.miretra.dbExtensions.DBContent;
import com.miretra.platform.NliSession;
import com.miretra.templates.StringTemplateProperty;
import com.miretra.templates.TemplatizedAgent;
import com.miretra.utils.log.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* A live interpretation agent
* 
* Properties (and their defaults):
* 1. Enabled = TRUE
* 2. PerformMatchesInParallel = TRUE
* 3. MaxWaitTime = 60000 (1 minute)
* 4. Matchers - a list of matchers
*/

public class LiveInterpretationAgent extends StandardAgent implements InteractionListener, AASAPListener, Serializable {

    /**
     * Property names. ENABLED, PERFORM_MATCHERS_IN_PARALLEL, MAX_WAIT_TIME and MATCHERS are the
     * ones listed by getPropertyNames. LIVE_INTERPRETATION_TABLE is instead the template property
     * read from other agents to find table names.
     */
    public static final String ENABLED = "Enabled";
    public static final String MAX_WAIT_TIME = "MaxWaitTime";
    public static final String PERFORM_MATCHERS_IN_PARALLEL = "PerformMatchesInParallel";
    public static final String LIVE_INTERPRETATION_TABLE = "liveInterpretationTable";
    public static final String MATCHERS = "Matchers";

    /**
     * Hint shown for MaxWaitTime by getPropertyHints.
     */
    private static final String MS_HINT = " (ms)";

    private static LogManager logger = new LogManager(LiveInterpretationAgent.class.getName());

    /**
     * These are Boolean objects, and handleMatch and getMatchesTimed call booleanValue() on them,
     * so the setters must not be given null.
     */
    protected Boolean performMatchesInParallel = true;
    protected Boolean enabled = true;

    /**
     * Shared budget in milliseconds for joining all worker threads of one parallel run, not a
     * limit per thread.
     */
    protected long maxWaitTime = 60000; // 1 minute
    
    /**
     * Maps each matcher to its SearchInfo for the default path. handleMatch overwrites the tokens
     * in every entry before each run, and processMatchers rebuilds the map from the matcher list.
     */
    protected Map matcherSearchInfo = new HashMap();
	/**
	 * Holds LiveInterpretationMatcher objects. A list passed to setMatchers is stored as given,
	 * not copied.
	 */
	protected List matchers = new ArrayList();

	/**
	 * Pairs a matcher's search fields with the tokens it should search. Both are normalized so
	 * neither getter returns null, which lets getMatchesTimed test getTokens().length without a
	 * null check.
	 */
	protected static class SearchInfo {
	    protected TextToken[] tokens;
	    protected Vector searchFields;
	    
	    public SearchInfo(Vector searchFields, TextToken[] tokens) {
	        this.searchFields = searchFields;
	        this.tokens = tokens;
	        if (this.searchFields == null) {
	            this.searchFields = new Vector();
	        }
	        if (this.tokens == null) {
	            this.tokens = new TextToken[0];
	        }
	    }
	    
	    public Vector getSearchFields() {
            return searchFields;
	    }
	    public TextToken[] getTokens() {
            return tokens;
	    }

        /**
         * A null array becomes an empty one, which getMatchesTimed treats as a reason to skip this
         * matcher.
         */
        public void setTokens(TextToken[] tokens) {
            this.tokens = tokens;
            if (this.tokens == null) {
                this.tokens = new TextToken[0];
            }
        }
	}
	
    /**
     * The two overloads differ only in which matcher.match variant they call: one passes an
     * NliSession, the other the matcher's search fields.
     */
    protected static void performMatches(HashMap content,
            Input tokenizedInput, TextToken[] tokens,
            LiveInterpretationMatcher matcher, NliSession session) {
        matcher.match(content, session, tokenizedInput, tokens);
    }

    protected static void performMatches(HashMap content,
            Input tokenizedInput, TextToken[] tokens,
            LiveInterpretationMatcher matcher, Vector searchFields) {
        matcher.match(content, tokenizedInput, tokens, searchFields);
    }

	/**
	 * With the default getMatchers the list is still empty here, so matcherSearchInfo stays empty
	 * until setMatchers is called.
	 */
	public LiveInterpretationAgent() {
        super();
        processMatchers();
        getDescription().setIcon("/resources/dbase_icon.gif");
    }
    
    /**
     * Runs one matcher's match on its own thread so getMatchesTimed can bound the wait with join.
     */
    protected class WorkerThread extends Thread {
        private HashMap myContent;
        private TextToken[] myTokens;
        private Input myInput;
        private LiveInterpretationMatcher myMatcher;
        private Vector mySearchFields = null;
        private NliSession mySession;
        
        public WorkerThread(HashMap content,
                Input tokenizedInput, TextToken[] tokens, LiveInterpretationMatcher matcher,
                NliSession session) {
            super();
            this.myContent = content;
            this.myTokens = tokens;
            this.myInput = tokenizedInput;
            this.myMatcher = matcher;
            this.mySession = session;
        }
        public WorkerThread(HashMap content,
                Input tokenizedInput, TextToken[] tokens, LiveInterpretationMatcher matcher,
                Vector searchFields) {
            super();
            this.myContent = content;
            this.myTokens = tokens;
            this.myInput = tokenizedInput;
            this.myMatcher = matcher;
            this.mySearchFields = searchFields;
        }

        /*
        * This is where all the work is done...
        */
        public void run() {
            // Threads built from a SearchInfo take this first branch, because SearchInfo never
            // holds null search fields. The session branch is reached only through the NliSession
            // constructor.
            if (this.mySearchFields != null) {
                performMatches(this.myContent, this.myInput, this.myTokens,
                        this.myMatcher, this.mySearchFields);
            } else {
                performMatches(this.myContent, this.myInput, this.myTokens,
                        this.myMatcher, this.mySession);
            }
        }
    }

    /**
     * Rebinds each matcher to this agent and its domain defaults and gives it a fresh SearchInfo
     * with empty tokens. The clear drops entries for matchers no longer in the list.
     */
    protected void processMatchers() {
    	this.matcherSearchInfo.clear();
    	
        List tempMatchers = this.getMatchers();
        LiveInterpretationMatcher matcher;
        for (int i = 0; i < tempMatchers.size(); i++) {
        	matcher = (LiveInterpretationMatcher) tempMatchers.get(i);
        	matcher.setLiveInterpretationAgent(this);
            matcher.setDomainDefaults(this.domainDefaults);
        	SearchInfo si = new SearchInfo(
        	        matcher.getLiveInterpretationDefintionStore().getSearchFields(),
        	        null);
            
            matcherSearchInfo.put(matcher, si);
        }
    }
    /**
     * Returns the live list. Adding to it does not update matcherSearchInfo until setMatchers or
     * processMatchers runs.
     */
    public List getMatchers() {
        return matchers;
    }

    /**
     * A null argument keeps the current list but still re-runs processMatchers.
     */
    public void setMatchers(List matchers) {
        if (matchers != null) {
            this.matchers = matchers;
        }
        processMatchers();
    }

    /**
     * create a content with one entry per data store name of each matcher
     *
     */
    protected DBContent createContent() {
        // Each value Vector starts with the matcher itself, so matcher results follow it.
        // printResults skips this first element.
        LiveInterpretationMatcher matcher;
        DBContent c = new DBContent(null, matchers.size() * 4);
        
        for (int i = 0; i < matchers.size(); i++) {
        	matcher = (LiveInterpretationMatcher) matchers.get(i);
            
            int j = 0;
            Vector iDbStore = matcher.getIdbDataStoreNames();
            while (j < iDbStore.size()) {
                Vector v = new Vector(20);
                v.add(matcher);
                c.put(iDbStore.elementAt(j), v);
                j++;
            }
        }
        
        return c;
    }
    
    /**
     * Builds a new content for each input; the input argument is not used here.
     */
    public DBContent getContent(Input tokenizedInput) {
    	return createContent();
    }
    
    /**
     * Synchronized on the agent, so only one batch of matches runs at a time across both the
     * default path and the limit-topic path.
     */
    protected synchronized void getDBMatches(HashMap content, Input tokenizedInput,
            Map matcherInfo) {
        getMatchesTimed(content, tokenizedInput, matcherInfo);
    }
    
    /**
     * Returns the elapsed milliseconds, or 0 when the input or its chain ID is null, in which case
     * no matcher runs.
     */
    protected long getMatchesTimed(HashMap content, Input tokenizedInput,
    		Map matcherInfo) {
        if (tokenizedInput == null) {
            logger.error("Got null tokenizedInput - returning");
            return 0;
        }
        if (tokenizedInput.getChainID() == null) {
            logger.error("Got null chain ID - returning");
            return 0;
        }
        
        // The caller's priority is saved here and restored after the matches, even when a matcher
        // throws, so the boost to MAX_PRIORITY lasts only for this call.
        int oldPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        long startTime = System.currentTimeMillis();

        try {
            // Only matchers with at least one token get a thread. All threads are started before
            // any join, so they run concurrently.
            if (performMatchesInParallel.booleanValue()) {
                Thread t;
            	Vector threads = new Vector();
            	SearchInfo searchInfo;
                Iterator iter = matcherInfo.keySet().iterator();
                while (iter.hasNext()) {
                    LiveInterpretationMatcher matcher = (LiveInterpretationMatcher)iter.next();
                    searchInfo = (SearchInfo)matcherInfo.get(matcher);
                    if (searchInfo.getTokens().length > 0) {
                            t = new WorkerThread(content, tokenizedInput,
                                searchInfo.getTokens(), matcher,
                                searchInfo.getSearchFields());
                        threads.add(t);
                        t.setPriority(Thread.MAX_PRIORITY);
                        t.start();
                    }
                }

                // Each join waits only for what is left of the shared budget. Example: with 60000
                // ms, if the first thread takes 45000 the second gets 15000. If that second thread
                // is still alive after 15000, it is interrupted and the budget, now near 0, is
                // raised to 1.
                long timeLeft = maxWaitTime;
                long joinStart;
                Thread td;
                for (int ii=0; ii<threads.size(); ii++) {
                    joinStart = System.currentTimeMillis();
                    td = (Thread)threads.elementAt(ii);
                    try {td.join(timeLeft);} catch (InterruptedException ie) {}
                    if (td.isAlive()) {
                        logger.warn("No response from thread after maxWaitTime - interrupting it now");
                        td.interrupt();
                    }
                    timeLeft = timeLeft - (System.currentTimeMillis()-joinStart);
                    // The floor is 1 ms because join(0) would wait without limit. Threads still
                    // running after the budget is spent therefore get only a 1 ms check before
                    // being interrupted.
                    if (timeLeft < 1) {
                        timeLeft = 1;
                    }
                }
            } else {
            	// The sequential path runs each matcher in the calling thread with no time limit;
            	// maxWaitTime is not applied here.
            	SearchInfo searchInfo;
                Iterator iter = matcherInfo.keySet().iterator();
                while (iter.hasNext()) {
                    LiveInterpretationMatcher matcher = (LiveInterpretationMatcher)iter.next();
                    searchInfo = (SearchInfo)matcherInfo.get(matcher);
                    if (searchInfo.getTokens().length > 0) {
                    	performMatches(content, tokenizedInput, searchInfo.getTokens(),
                            matcher, searchInfo.getSearchFields());
                    }
                }
            }
        } finally {
            Thread.currentThread().setPriority(oldPriority);
        }

        // elapsedTime stays 0 unless info logging is on, so the returned duration is 0 whenever info
        // logging is off.
        long elapsedTime = 0;
        if (logger.isInfoEnabled()) {
            elapsedTime = System.currentTimeMillis() - startTime;
            logger.info("Time to get interpretation info: "+elapsedTime+
                " milliseconds");
        }


        // The results string is built even when info logging is off, since the argument is
        // evaluated before logger.info is called.
        logger.info("Live interpretation results:\n" + printResults(content));
        
        return elapsedTime;
    }
    
    /**
     * print the results
     *
     */
    protected String printResults(Map content) {
        StringBuffer buf = new StringBuffer();
        Iterator contentIter = content.keySet().iterator();
        while (contentIter.hasNext()) {
            // Keys must be Strings or this cast throws; values must be Collections.
            String key = (String) contentIter.next();
            buf.append(key);
            buf.append(": ");
            Iterator valueIter = ((Collection)content.get(key)).iterator();
            // The first element is skipped, matching createContent's layout where it is the
            // matcher. The remaining entries are numbered from 1.
            if (valueIter.hasNext()) {
                valueIter.next();
            }
            int counter = 1;
            while (valueIter.hasNext()) {
                buf.append(counter + ") ");
                buf.append(valueIter.next().toString());
                buf.append(" ");
                counter++;
            }
            buf.append("\n");
        }

        return buf.toString();
    }

     /**
      * Hook for the tokens to search; here the array is returned unchanged.
      */
     protected TextToken[] getTokens(TextToken[] tokens) {
         return tokens;
    }

    public boolean initiateInterpretation(Input tokenizedInput, AgentAddress agentAddress) {
         Input nextInput = tokenizedInput;
         DBContent content = getContent(tokenizedInput);
         // Matches run before the wrapping below, so the content attached to the next input
         // already holds their results.
         handleMatch(nextInput, content);
        // An input that is already an AdvancedTextInput gets the content added in place rather
        // than being copied.
        if (nextInput instanceof AdvancedTextInput) {
            ((AdvancedTextInput)nextInput).addAuxiliaryData(content);
        } else {
            // Other inputs are copied into a new AdvancedTextInput carrying context, previous
            // input and user profile. This requires getData() to return a String.
            AdvancedTextInput advInput = new AdvancedTextInput(
                nextInput.getChainID(),
                (String)nextInput.getData(), content);

            advInput.setContext(nextInput.getContext());
            advInput.setPreviousInput(nextInput.getPreviousInput());
            advInput.setUserProfile(nextInput.getUserProfile());

            // Only a TextInput also carries its original input and used synonyms across.
            if (nextInput instanceof TextInput) {
                advInput.setOriginalInput(
                    ((TextInput)nextInput).getOriginalInput());
                advInput.setUsedSynonyms(
                    ((TextInput)nextInput).getUsedSynonyms());
            }
            nextInput = advInput;
        }
        
        broadcastMessage(nextInput.getChainID(),
            new InitiateInterpretationMessage(nextInput));
        return true;
    }

    /**
     * The input string is recorded before the enabled check, so a disabled agent still passes on
     * content with its input set but no matches.
     */
    protected void handleMatch(Input tokenizedInput, DBContent content) {
        if (tokenizedInput == null) {
            return;
        }
        content.setInput(tokenizedInput.toString());

        if (!enabled.booleanValue()) {
            return;
        }
        
        Context c = tokenizedInput.getContext();
        // Limit topics in the context replace the default path entirely; matchers not selected by
        // a limit are not run.
        if ((c != null) && (c.getLimitTopics().size() > 0)) {
            handleLimitTopics(tokenizedInput, content, c.getLimitTopics());
        } else {
            // We always will add the original tokens as the tokens to search against
            TextToken[] tokens = getTokens((TextToken[])tokenizedInput.getTokens());
            SearchInfo si;
            // Held from the tokens' write to the end of the matches, so another input cannot
            // replace them in between.
            synchronized (this) {
                Iterator iter = this.matcherSearchInfo.keySet().iterator();
                while (iter.hasNext()) {
                    si = (SearchInfo)this.matcherSearchInfo.get(iter.next());
                    si.setTokens(tokens);
                }
                getDBMatches(content, tokenizedInput, matcherSearchInfo);
            }
        }
    }

    /**
     * Walks the agent and, recursively, its down-chain interpretation listeners, collecting each
     * non-empty liveInterpretationTable template value. The Set removes repeated table names.
     */
    protected void parseForLiveInterpretationNames(Agent agent, Set resultsSet) {
        if (agent == null) {
            return;
        }
        
        if (agent instanceof TemplatizedAgent) {
            TemplatizedAgent tempAgent = (TemplatizedAgent)agent;
            
            StringTemplateProperty st = (StringTemplateProperty)tempAgent.getTemplateProperty(LIVE_INTERPRETATION_TABLE);
            if ((st != null) && (st.getValue() != null) &&
                    (st.getValue().length() > 0)) {
                resultsSet.add(st.getValue());
            }
        }

        Vector listeners = ComponentNetworkAgent.getDownChainInterpMessageListeners(agent);
        for (int ii=0; ii<listeners.size(); ii++) {
            parseForLiveInterpretationNames((Agent)listeners.get(ii), resultsSet);
        }
    }
    
    /**
     * Builds a fresh matcher map instead of using matcherSearchInfo. Agent limits are applied
     * first with the original tokens; table limits follow. Because both use put on the same map, a
     * matcher named by a table limit ends up with that limit's tokens.
     */
    protected void handleLimitTopics(Input tokenizedInput, DBContent content,
            TopicList limits) {
        Set fullLimitSet = new HashSet();
        handleAgentLimits(limits, fullLimitSet);
        TextToken[] origTokens = getTokens((TextToken[])tokenizedInput.getTokens());
        HashMap matcherInfo = new HashMap();
        addMatcher(fullLimitSet, origTokens, matcherInfo);

        for (int i = 0; i < limits.size(); i++) {
            TopicInterface ti = limits.getTopic(i);
            if ((ti != null) && (ti instanceof LimitTopic)) {
                MatcherLimits ml = ((LimitTopic)ti).getMatcherLimits();
                if (ml != null) {
                    List temp = ml.getTableLimits();
                    for (int jj=0; jj<temp.size(); jj++) {
                        // A table limit without a match string searches all original tokens; one
                        // whose match leaves no tokens is skipped.
                        TextToken[] tokens = origTokens;
                        TableLimit tl = (TableLimit)temp.get(jj);
                        String match = tl.getMatch();
                        if (match != null) {
                            tokens = getLimitMatchTokens(match, origTokens);
                            if (tokens.length == 0) {
                                continue; // No tokens to match
                            }
                        }
                        // The set is reused to hold just this limit's table name.
                        fullLimitSet.clear();
                        fullLimitSet.add(tl.getLiveInterpretationTable());
                        addMatcher(fullLimitSet, tokens, matcherInfo);
                    }
                }
            }
        }
        // With no selected matcher nothing runs, and content keeps only what createContent put in
        // it.
        if (matcherInfo.size() > 0) {
            getDBMatches(content, tokenizedInput, matcherInfo);
        }
    }

    /**
     * Only XmlTopic limits with a non-empty tag are used. For each, only the first agent in the
     * network table that isTopic accepts is searched.
     */
    protected void handleAgentLimits(TopicList limits, Set resultsSet) {
        List agents = networkTable.getAllAgents();
        for (int ii=0; ii<limits.size(); ii++) {
            TopicInterface tempDL = limits.getTopic(ii);
            if ((tempDL instanceof XmlTopic) && 
                (!((XmlTopic)tempDL).getTag().equals(""))) {
                for (int jj=0; jj<agents.size(); jj++) {
                    Agent tempAgent = (Agent)agents.get(jj);
                    if (tempDL.isTopic(tempAgent)) {
                        parseForLiveInterpretationNames(tempAgent, resultsSet);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps tokens whose getLowerCase() text appears anywhere in the lower-cased match, as a
     * substring, preserving their order. Example: match Red Shoes becomes red shoes, and tokens
     * red, big, shoes keep red and shoes.
     */
    protected TextToken[] getLimitMatchTokens(String match, TextToken[] origTokens) {
        match = match.toLowerCase();
        List matchTokens = new ArrayList();
        for (int jj=0; jj<origTokens.length; jj++) {
            if (match.contains(origTokens[jj].getLowerCase())) {
                matchTokens.add(origTokens[jj]);
            }
        }
        return (TextToken[])matchTokens.toArray(new TextToken[0]);
    }
    
    /**
     * Selects each matcher with at least one data store name in the set and gives it a new
     * SearchInfo with these tokens, replacing any earlier entry for that matcher in matcherInfo.
     */
    protected void addMatcher(Set fullLimitSet, TextToken[] tokens,
            HashMap matcherInfo) {
        LiveInterpretationMatcher dM;
        for (int i = 0; i < matchers.size(); i++) {
            dM = (LiveInterpretationMatcher) matchers.get(i);
            Vector possible = dM.getLiveInterpretationDefintionStore().getIdbDataStoreNames();
            for (int j=0; j<possible.size(); j++) {
                if (fullLimitSet.contains(possible.get(j))) {
                    matcherInfo.put(dM, new SearchInfo(
                            dM.getLiveInterpretationDefintionStore().getSearchFields(),
                            tokens));
                }
            }
        }
    }

    public boolean interpretInput(Input tokenizedInput) {
        return false; // don't interpret
    }

    public boolean userFeedback(Input tokenizedInput) {
        return true; // allow to continue
    }

    /*
     ************************************************************************
     * AASAPListener methods
     ************************************************************************
     */

    public boolean addIncomingClaims(ChainIdentifier uid, ClaimList claims) {
        return false; // do not handle any claims
    }

    public boolean handleDelegation(Claim delegation, Claim parentClaim,
                                    AgentAddress source) {
        return false; // do not delegate
    }

    public boolean handleActuation(ChainIdentifier chainIdentifier,
        ActuationInterface actuation) {
        return false; // do not perform actuation
    }

    public boolean updateLearnedPolicy(ChainIdentifier chainIdentifier,
                                       ActuationInterface actuation) {
        return false; // do not update policy
    }

    public boolean handleNoneOfTheAbove() {
        return false; // do not handle this
    }

    public boolean handleIgnore() {
        return false; // do not ignore
    }

    /*
     ************************************************************************
     * InteractionListener methods
     ************************************************************************
     */
        
    public boolean interact(Interaction interaction, ChainIdentifier uid) {
        // Passes the interaction down the chain unchanged and reports it as handled.
        broadcastMessage(uid, new InteractionMessage(interaction));
        return true;
    }
    
    public boolean interactionResult(Input originalInput,
                                     Interaction interaction) {
        broadcastMessage(originalInput.getChainID(),
            new InteractionResultMessage(originalInput,
            interaction));
        return true;
    }
    
    @Override
    public Vector getPropertyNames() {
        // Adds this agent's four properties to the list from the superclass.
        Vector v = super.getPropertyNames();
        v.addElement(ENABLED);
        v.addElement(PERFORM_MATCHERS_IN_PARALLEL);
        v.addElement(MAX_WAIT_TIME);
        v.addElement(MATCHERS);
        return v;
    }

    /**
     * returns the property hints. This returns the hints of all defined properties
     * @return property hints. This returns the hints of all defined properties.
     */
    public Map getPropertyHints() {
        // Only MaxWaitTime has a hint, keyed by its lower-cased name.
        HashMap map = new HashMap();
        map.put(MAX_WAIT_TIME.toLowerCase(), MS_HINT);
        return map;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getPerformMatchesInParallel() {
        return performMatchesInParallel;
    }

    public void setPerformMatchesInParallel(Boolean performMatchesInParallel) {
        this.performMatchesInParallel = performMatchesInParallel;
    }

}
