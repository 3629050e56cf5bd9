// Stand-in for the host platform's map of fields to database matches.
package com.miretra.core.nlp.text;

public interface DBFieldMap {
}
