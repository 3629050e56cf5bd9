/*
 * Keeps cached value lists per data store name next to the inherited return-field definitions.
 * Each cache entry sits both in an ordered list and in a map keyed by its name; setData and
 * addData update both, and clearData resets both. setReturnFieldDefinitions rebuilds the
 * definitions and caches from rows of three strings, and returnFieldDefinitions gives back rows of
 * the same shape. Each CacheData gets maximumCacheSize when it is created, so a later size change
 * affects only entries built after it.
 */
package com.miretra.liveInterpretation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class StaticLiveInterpretationDataStore extends LiveInterpretationDefintionStore {
	protected boolean persistDataInOpal = true;
	protected int maximumCacheSize = 500;
	protected Map dataMap = new HashMap();
	protected List data = new ArrayList();

	// Shares the field definitions of the given store; cached data is not taken over.
	public StaticLiveInterpretationDataStore(LiveInterpretationDefintionStore ms) {
		myIdbDataStoreNames = ms.getIdbDataStoreNames();
		myReturnFields = ms.getReturnFields();
		allowDuplicates = ms.allowDuplicates;
		mySearchFields = ms.getSearchFields();
	}

	public StaticLiveInterpretationDataStore() {
	}

	/**
	 * @return Returns the data.
	 */
	public List getData() {
		// When the flag is off, callers get a new empty list, but the internal list and map are
		// still kept and used.
		if (!persistDataInOpal)
			return new ArrayList();
		return data;
	}

	public CacheData getCacheData(String name) {
		return (CacheData) dataMap.get(name);
	}

	/**
	 * @param persistDataInOpal The persistDataInOpal to set.
	 */
	public void setPersistDataInOpal(boolean persistDataInOpal) {
		this.persistDataInOpal = persistDataInOpal;
	}

	/**
	 * @param maximumCacheSize The maximumCacheSize to set.
	 */
	public void setMaximumCacheSize(int maximumCacheSize) {
		this.maximumCacheSize = maximumCacheSize;
	}

	public void clearData() {
		data = new ArrayList();
		dataMap = new HashMap();
	}

	public void setData(List data) {
		if (data == null)
			return;

		// The caller's list is kept as is, so later setData(name, list) calls append to that same
		// list.
		this.data = data;
		dataMap = new HashMap();
		// Every element must be a CacheData; if two share a name, the map keeps the later one
		// while the list keeps both.
		for (int ii = 0; ii < data.size(); ii++) {
			CacheData cd = (CacheData) data.get(ii);
			dataMap.put(cd.getName(), cd);
		}
	}

	public void setData(String name, List data) {
		if (name == null || data == null)
			return;

		CacheData cd = new CacheData(name, data, maximumCacheSize);
		dataMap.put(name, cd);
		this.data.add(cd);
	}

	public void addData(String name, String data) {
		if (name == null || data == null)
			return;

		// A name seen for the first time gets a new one-element entry through setData; otherwise
		// the value goes to the existing entry.
		CacheData cd = (CacheData) dataMap.get(name);
		if (cd == null) {
			List dd = new ArrayList();
			dd.add(data);
			setData(name, dd);
		} else {
			cd.addData(data);
		}
	}

	public void setReturnFieldDefinitions(Vector inp) {
		// Definitions and every cached entry are dropped first, so a null input leaves the store
		// empty.
		myReturnFields.clear();
		myIdbDataStoreNames.clear();
		clearData();
		if (inp == null)
			return;

		for (int i = 0; i < inp.size(); i++) {
			Vector v = (Vector) inp.get(i);
			// Rows without exactly three elements are skipped, as are rows whose field or store
			// name is null.
			if (v.size() != 3)
				continue;

			String rf = (String) v.get(0);
			String idb = (String) v.get(1);
			if (rf == null || idb == null)
				continue;
			rf = rf.trim();
			idb = idb.trim();
			// Add field/idb definition
			addReturnFieldDefinition(rf, idb);

			// The third element is a comma separated list of cached values
			String lst = (String) v.get(2);
			if (lst == null)
				lst = "";
			List dd = new ArrayList();
			// StringTokenizer skips empty tokens, so "a, b,,c" gives [a, b, c] after trimming.
			StringTokenizer st = new StringTokenizer(lst, ",");
			while (st.hasMoreTokens())
				dd.add(st.nextToken().trim());
			// The cache is keyed by store name, which is the key returnFieldDefinitions uses to
			// look it up.
			setData(idb, dd);

		}
	}

	public Vector returnFieldDefinitions() {
		Vector v = new Vector();
		// If the two definition vectors differ in length, no rows are produced.
		if (myIdbDataStoreNames.size() != myReturnFields.size())
			return v;

		for (int i = 0; i < myIdbDataStoreNames.size(); i++) {
			Vector inv = new Vector(2);
			inv.addElement(myReturnFields.get(i));
			inv.addElement(myIdbDataStoreNames.get(i));
			CacheData cd = (CacheData) dataMap.get(myIdbDataStoreNames.get(i));
			if (cd == null)
				inv.addElement("");
			else
				inv.addElement(cd.getDataString());
			v.add(inv);
		}
		return v;
	}

}
