// Stand-in for the host platform's chain identifier: the user of an interpretation chain and its chain data.
package com.miretra.core.kernel;

import java.util.HashMap;
import java.util.Map;

public class ChainIdentifier {
	protected String username;
	protected Map data = new HashMap();

	public ChainIdentifier(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public Object get(String name) {
		return data.get(name);
	}

	public void set(String name, Object value) {
		data.put(name, value);
	}
}
