// Stand-in for the host platform's group of SQL where clauses: joins its clauses with a separator.
package com.miretra.core.nlp.text.action;

import java.util.ArrayList;
import java.util.List;

public class SqlWhereClauses implements SqlClause {
	private final String separator;
	private final List clauses = new ArrayList();

	/** @param separator put between the clauses, e.g. " AND\n" or " OR " */
	public SqlWhereClauses(String separator) {
		this.separator = separator;
	}

	/** Keeps the clause unless it is null or prints empty (an empty group). */
	public void addWhereClause(SqlClause clause) {
		if (clause == null || clause.toString().length() == 0)
			return;
		clauses.add(clause);
	}

	public int size() {
		return clauses.size();
	}

	/** The clauses joined by the separator, a nested group in parentheses. */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < clauses.size(); i++) {
			if (i > 0)
				buf.append(separator);
			Object clause = clauses.get(i);
			if (clause instanceof SqlWhereClauses)
				buf.append('(').append(clause).append(')');
			else
				buf.append(clause);
		}
		return buf.toString();
	}
}
