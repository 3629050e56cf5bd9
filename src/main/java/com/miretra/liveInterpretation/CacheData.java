package com.miretra.liveInterpretation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached values of one data store, at most maximumCacheSize of them; the oldest go first.
 */
public class CacheData {
	protected String name;
	protected List data;
	protected int maximumCacheSize;

	public CacheData(String name, List data, int maximumCacheSize) {
		this.name = name;
		// The list is filled through addData, so the size limit applies to the initial values as
		// well. The given list is not kept.
		this.data = new ArrayList();
		this.maximumCacheSize = maximumCacheSize;
		for (int i = 0; i < data.size(); i++) {
			addData((String) data.get(i));
		}
	}

	public String getName() {
		return name;
	}

	public void addData(String value) {
		data.add(value);
		while (data.size() > maximumCacheSize) {
			// Drops the oldest value first. With a maximum of 2, adding a, b and c leaves b and c;
			// a maximum of 0 keeps nothing.
			data.remove(0);
		}
	}

	/**
	 * The values joined by commas.
	 */
	public String getDataString() {
		return String.join(",", data);
	}
}
