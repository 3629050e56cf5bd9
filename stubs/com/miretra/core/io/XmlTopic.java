// Stand-in for the host platform's topic named by an XML tag.
package com.miretra.core.io;

public interface XmlTopic extends TopicInterface {
	String getTag();
}
