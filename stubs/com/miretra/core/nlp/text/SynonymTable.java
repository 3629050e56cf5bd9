// Stand-in for the host platform's synonym table.
package com.miretra.core.nlp.text;

import com.miretra.exceptions.DataSourceException;

public interface SynonymTable {
	SynonymList getSynonyms(String target) throws DataSourceException;
}
