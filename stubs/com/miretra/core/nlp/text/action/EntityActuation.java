// Stand-in for the host platform's entity actuation: one node of an interpretation, mapped to a column.
package com.miretra.core.nlp.text.action;

import java.util.Vector;

public class EntityActuation extends XmlActuation {
	protected Vector entityActuations = new Vector();
	protected String columnName = "";
	protected int operator = -1;
	protected boolean useQuotes = true;
	protected boolean ambiguous;
	protected boolean or;

	public EntityActuation() {
	}

	public EntityActuation(String tag) {
		super(tag);
	}

	/** @return the child entities (the live Vector) */
	public Vector getEntityActuations() {
		return entityActuations;
	}

	public void addEntityActuation(EntityActuation child) {
		entityActuations.add(child);
	}

	/** @return the column this entity maps to; "" when unset */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/** @param operator a SqlWhereClause operator; below 0 means take the parent's */
	public void setOperator(int operator) {
		this.operator = operator;
	}

	/** @param useQuotes whether the text is a string value in SQL (default true) */
	public void setUseQuotes(boolean useQuotes) {
		this.useQuotes = useQuotes;
	}

	/** True when the children are alternative readings of the input. */
	public boolean isAmbiguous() {
		return ambiguous;
	}

	public void setAmbiguous(boolean ambiguous) {
		this.ambiguous = ambiguous;
	}

	/** True when any one of the children is enough. */
	public boolean isOR() {
		return or;
	}

	public void setOR(boolean or) {
		this.or = or;
	}

	/** @return this entity's own operator if set (&gt;= 0), else the parent's */
	public int getNewOperator(int parentOperator) {
		return operator >= 0 ? operator : parentOperator;
	}

	/**
	 * @return for a leaf with text, the condition on its column in that table's alias;
	 * null for an entity with children, without text, or without a table
	 */
	public SqlClause getSqlClause(SqlTable table, int parentOperator) {
		if (!entityActuations.isEmpty() || table == null || text == null
				|| text.getValue() == null || text.getValue().length() == 0)
			return null;
		return new SqlWhereClause(getColumnName(), text.getValue(), getNewOperator(parentOperator),
				useQuotes, table.getAlias(), SqlTable.getQuoteSQL());
	}

	@Override
	protected void appendChildren(StringBuffer buf) {
		for (int i = 0; i < entityActuations.size(); i++)
			buf.append(entityActuations.get(i));
	}
}
