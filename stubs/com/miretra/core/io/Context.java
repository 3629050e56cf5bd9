// Stand-in for the host platform's dialogue context: the topics an input is limited to.
package com.miretra.core.io;

import com.miretra.core.nlp.text.ActuationInterface;

public class Context {
	protected ActuationInterface actuation;
	protected TopicList limitTopics = new TopicList();

	public Context(ActuationInterface actuation) {
		this.actuation = actuation;
	}

	public TopicList getLimitTopics() {
		return limitTopics;
	}
}
