// Stand-in for the host platform's SQL condition type: the common type of a single where clause and a group of them.
package com.miretra.core.nlp.text.action;

/** A piece of a WHERE condition; its text is its <code>toString()</code>. */
public interface SqlClause {
}
