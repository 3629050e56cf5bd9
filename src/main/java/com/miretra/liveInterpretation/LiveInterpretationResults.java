/*
 * Keeps an ordered list of result maps, ignoring null additions and returning null for indexes out
 * of range.
 */
package com.miretra.liveInterpretation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveInterpretationResults {
    public static final LiveInterpretationResults EMPTY_RESULTS = 
        new LiveInterpretationResults();
    
    private List results = new ArrayList();
    
    public LiveInterpretationResults() {}
    
    public int size() {
        return results.size();
    }
    public Map get(int index) {
        if ((index < 0) || (index >= results.size())) {
            return null;
        }
        return (Map)results.get(index);
    }
    public void addResult(Map result) {
        if (result == null) {
            return;
        }
        results.add(result);
    }
    
}
