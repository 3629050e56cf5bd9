/*
 * Test matcher whose queries never read the input text; the answers come from its own definition
 * store. The constructor allows duplicates, adds two search fields and adds two fixed return-field
 * definitions, each paired with one of those fields. The token-based performQuery overloads build
 * one result map per definition, mapping the return field to its store name. The string-query
 * overload maps the store name to the return field instead, and only for a case-insensitive prefix
 * match. handleResults checks the definitions and then passes, for each definition, a list of
 * lowercased unique values to storeResults. An Enabled flag is added to the property names.
 */
package com.miretra.liveInterpretation;

import com.miretra.core.nlp.text.TextToken;
import com.miretra.core.nlp.text.action.LiveInterpretationErrorActuation;
import com.miretra.platform.NliSession;

import java.util.HashMap;
import java.util.Vector;

public class TestLiveInterpretationMatcher extends LiveInterpretationMatcher {

    public final static String ENABLED = "Enabled";

    private Boolean enabled = Boolean.TRUE;

    public TestLiveInterpretationMatcher() {
	super();
	getLiveInterpretationDefintionStore().setAllowDuplicates(true);
	getLiveInterpretationDefintionStore().addSearchField("FirstName");
	getLiveInterpretationDefintionStore().addSearchField("LastName");
	setMatcherName("test");
	getLiveInterpretationDefintionStore().addReturnFieldDefinition("Adam", "FirstName");
	getLiveInterpretationDefintionStore().addReturnFieldDefinition("Cheyer", "LastName");
    }
    
    @Override
    protected LiveInterpretationResults performQuery(HashMap matchingEntries, TextToken[] tokens, Vector fullTokens, Vector matchedTokens) {
	LiveInterpretationResults results = new LiveInterpretationResults();
	LiveInterpretationDefintionStore store = this.getLiveInterpretationDefintionStore();
	Vector myReturnFields = store.getReturnFields();
	Vector myIdbDataStoreNames = store.getIdbDataStoreNames();
	for (int i = 0; i < myReturnFields.size(); i++) {
	    HashMap hm = new HashMap();
	    hm.put(myReturnFields.get(i), myIdbDataStoreNames.get(i));
	    results.addResult(hm);
	}
	return results;
	
    }
    

    /**
     * Gives the same output as the overload above; the session is not read.
     */
    protected LiveInterpretationResults performQuery(HashMap matchingEntries, NliSession session, TextToken[] tokens, Vector fullTokens, Vector matchedTokens) {
	LiveInterpretationResults results = new LiveInterpretationResults();
	LiveInterpretationDefintionStore store = this.getLiveInterpretationDefintionStore();
	Vector myReturnFields = store.getReturnFields();
	Vector myIdbDataStoreNames = store.getIdbDataStoreNames();
	for (int i = 0; i < myReturnFields.size(); i++) {
	    HashMap hm = new HashMap();
	    hm.put(myReturnFields.get(i), myIdbDataStoreNames.get(i));
	    results.addResult(hm);
	}
	return results;
    }

    @Override
    protected void handleResults(HashMap idbDataStores, Vector resultTable, LiveInterpretationResults results) {
	// A null results object returns without logging anything.
	if (results == null)
	    return;
	Vector myReturnFields = liveInterpretationDefintionStore.getReturnFields();
	Vector myIdbDataStoreNames = liveInterpretationDefintionStore.getIdbDataStoreNames();
	// Null definition vectors are logged as an error with an actuation attached, and nothing is
	// stored.
	if (myReturnFields == null || myIdbDataStoreNames == null) {
		String msg = "Given invalid live interpretation definition - null values";
		log.error(msg, new LiveInterpretationErrorActuation(msg));
		return;
	}
	
	// Unequal lengths are also logged and stop processing, because the store names are matched to
	// fields by index.
	if (myReturnFields.size() != myIdbDataStoreNames.size()) {
		String msg = "Invalid live interpretation definition: the return fields must have matching idbNames. Given return fields " + myReturnFields + " and idbNames " + myIdbDataStoreNames;
		log.error(msg, new LiveInterpretationErrorActuation(msg));
		return;
	}
	
	for (int i = 0; i < myReturnFields.size(); i++) {
	    String returnField = (String) myReturnFields.elementAt(i);
	    
	    // make sure that only unique values are stored, otherwise we'll have a large number of duplicates
	    Vector uniqueResults = new Vector();
	    // Each pass lowercases the return field itself, so the list holds that one value when
	    // results is non-empty and stays empty otherwise; for example "Alpha" with three results
	    // gives ["alpha"].
	    for (int k = 0; k < results.size(); k++) {
		String value = returnField;
		if (value == null)
		    continue;
		value = value.toLowerCase();
		if (!uniqueResults.contains(value))
		    uniqueResults.add(value);
		
	    }
	    
	    
	    if (log.isDebugEnabled())
		log.debug("Number of unique results for " + getMatcherName() + " " + returnField + " from live interpretation query: " + uniqueResults.size());
	    // The target vector is looked up in idbDataStores by the store name at the same index and
	    // cast to Vector.
	    storeResults((Vector)idbDataStores.get(myIdbDataStoreNames.get(i)), uniqueResults, resultTable);
	}
    }

    public Boolean getEnabled() {
	return enabled;
    }

    public void setEnabled(Boolean enabled) {
	this.enabled = enabled;
    }

    @Override
    public Vector getPropertyNames() {
	Vector propertyNames = super.getPropertyNames();
	// Adds ENABLED to the superclass's list so the flag is reported with the other properties.
	propertyNames.addElement(ENABLED);
	return propertyNames;
    }



    @Override
    public LiveInterpretationResults performQuery(String newQuery, String idbDataStore, int matchType, int maxResults) {
	LiveInterpretationResults results = new LiveInterpretationResults();
	LiveInterpretationDefintionStore store = this.getLiveInterpretationDefintionStore();
	Vector myReturnFields = store.getReturnFields();
	Vector myIdbDataStoreNames = store.getIdbDataStoreNames();
	for (int i = 0; i < myReturnFields.size(); i++) {
	    // Only definitions whose store name equals idbDataStore are considered; equals is called
	    // on the stored name.
	    if (!myIdbDataStoreNames.get(i).equals(idbDataStore))
		continue;
	    String key = myReturnFields.get(i).toString();
	    key = key.toLowerCase();
	    // For example, query "AL" against field "Alpha" matches, because "alpha" starts with "al".
	    if (key.startsWith(newQuery.toLowerCase())) {
		HashMap hm = new HashMap();
		// The key and value are the reverse of the token overloads: store name maps to return
		// field.
		hm.put(myIdbDataStoreNames.get(i), myReturnFields.get(i));
		results.addResult(hm);
	    }
	}
	return results;
    }


}
