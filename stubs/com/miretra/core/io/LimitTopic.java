// Stand-in for the host platform's topic that limits the live matchers.
package com.miretra.core.io;

public interface LimitTopic extends TopicInterface {
	MatcherLimits getMatcherLimits();
}
