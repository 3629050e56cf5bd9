/*
 * Keeps one DBProcess per user name and expires them lazily: each getUserDBProcess call first
 * evicts every entry whose isDisposable reports true for the fixed timeout, then looks up the
 * user, so an expired process comes back as null.
 */
package com.miretra.dbExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBProcessManager {
	
	protected HashMap dbProcessors = new HashMap(20);
	protected final static long timeout = 600000;

	public DBProcess getUserDBProcess(String user) {
		ArrayList removeProcess = new ArrayList(dbProcessors.size());

		for (Iterator iter = dbProcessors.values().iterator(); iter.hasNext();) {
			DBProcess dbp = (DBProcess) iter.next();
			if (dbp.isDisposable(timeout)) {
				removeProcess.add(dbp);
			}
		}
		
		// Entries are removed in a second pass so the map is not changed while its values are
		// being iterated.
		for (Iterator iter = removeProcess.iterator(); iter.hasNext();) {
			DBProcess dbp = (DBProcess) iter.next();
			dbProcessors.remove(dbp.getUser());
		}
		
		return (DBProcess) dbProcessors.get(user);
	}
	
	public void setUserDBProcess(String user, DBProcess dbp) {
		dbProcessors.put(user, dbp);
	}

	public void clear() {
		dbProcessors.clear();
	}

}
