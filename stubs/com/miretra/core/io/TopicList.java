// Stand-in for the host platform's list of topics.
package com.miretra.core.io;

import java.util.Vector;

public class TopicList extends Vector {
	public TopicInterface getTopic(int index) {
		return (TopicInterface) get(index);
	}
}
