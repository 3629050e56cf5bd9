// Stand-in for the host platform's limit of one live interpretation table.
package com.miretra.core.io;

public interface TableLimit {
	String getMatch();

	String getLiveInterpretationTable();
}
