// Stand-in for the host platform's topic of a dialogue.
package com.miretra.core.io;

import com.miretra.core.kernel.Agent;

public interface TopicInterface {
	boolean isTopic(Agent agent);
}
