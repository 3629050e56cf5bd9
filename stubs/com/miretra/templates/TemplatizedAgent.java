// Stand-in for the host platform's agent made from a template, with template properties.
package com.miretra.templates;

import com.miretra.core.agents.StandardAgent;
import com.miretra.core.nlp.text.action.XmlActuation;

import java.util.HashMap;
import java.util.Map;

public class TemplatizedAgent extends StandardAgent {
	protected Map templateProperties = new HashMap();

	public TemplatizedAgent(String name, String network, String password) {
		super(name, network, password);
	}

	public Object getTemplateProperty(String name) {
		return templateProperties.get(name);
	}

	public void setTemplateProperty(String name, String value) {
		templateProperties.put(name, new StringTemplateProperty(value));
	}

	public Object getAgentType() {
		return getPropertyValue(XmlActuation.OBJECT_TYPE_ATTRIBUTE.getName());
	}
}
