// Stand-in for the host platform's limits of the live matchers.
package com.miretra.core.io;

import java.util.List;

public interface MatcherLimits {
	List getTableLimits();
}
