// Stand-in for the host platform's standard agent: properties set by name, chain data and broadcasts into the network table.
package com.miretra.core.agents;

import com.miretra.core.kernel.Agent;
import com.miretra.core.kernel.AgentAddress;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.kernel.Domain;
import com.miretra.core.nlp.text.DomainDefaults;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StandardAgent extends Agent {
	protected DomainDefaults domainDefaults = new DomainDefaults(new Domain("default"));
	protected Map properties = new HashMap();
	protected Description description = new Description();

	public StandardAgent() {
		address = new AgentAddress(getClass().getSimpleName(), getClass().getName(), "default");
	}

	public StandardAgent(String name, String network, String password) {
		address = new AgentAddress(name, getClass().getName(), network);
	}

	public Vector getPropertyNames() {
		return new Vector();
	}

	/**
	 * The value of the property's getter, else the value set under that name.
	 */
	public Object getPropertyValue(String name) {
		try {
			return getClass().getMethod("get" + name).invoke(this);
		} catch (NoSuchMethodException e) {
			return properties.get(name);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * Sets a property the way the host does: through its setter, a text value converted to the
	 * setter's type, else kept under that name.
	 */
	public void setPropertyValue(String name, Object value) throws Exception {
		Method[] methods = getClass().getMethods();
		Method setter = null;
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals("set" + name) && methods[i].getParameterTypes().length == 1) {
				if (setter == null || methods[i].getParameterTypes()[0].isInstance(value)) {
					setter = methods[i];
				}
			}
		}
		if (setter == null) {
			properties.put(name, value);
			return;
		}
		try {
			setter.invoke(this, convert(value, setter.getParameterTypes()[0]));
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static Object convert(Object value, Class type) {
		if (!(value instanceof String)) {
			return value;
		}
		String text = (String) value;
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		} else if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		} else if (type == FileProperty.class) {
			return new FileProperty(text);
		}
		return text;
	}

	public void start() {
	}

	public void broadcastMessage(ChainIdentifier chain, Object message) {
		networkTable.broadcast(chain, message);
	}

	/**
	 * Stores a chain data entry for the other agents of the chain.
	 */
	public void set(ChainIdentifier chain, String name, Object value) {
		chain.set(name, value);
	}

	public Description getDescription() {
		return description;
	}

	public static class Description {
		protected String icon;

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
