// Stand-in for the host platform's object actuation: an entity that stands for a database table.
package com.miretra.core.nlp.text.action;

import com.miretra.core.kernel.AgentAddress;

public class ObjectActuation extends EntityActuation {
	protected String tableName;
	protected String primaryKey;
	protected AgentAddress creator;
	protected boolean downChainJoin;
	protected String downChainColumn;

	public ObjectActuation() {
		setAttribute(OBJECT_TYPE_ATTRIBUTE.getName(), OBJECT_TYPE_ATTRIBUTE.getValue());
	}

	public ObjectActuation(String tag) {
		this();
		setTag(tag);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/** @return the AgentAddress of the agent that made this actuation, or null */
	public Object getCreator() {
		return creator;
	}

	public void setCreator(AgentAddress creator) {
		this.creator = creator;
	}

	/** The stand-in keeps no other boolean form: returns this. */
	public EntityActuation getExpandedBooleanVersion() {
		return this;
	}

	/** True when the tables below join on this table's primary key through getDownChainColumn(). */
	public boolean getDownChainJoin() {
		return downChainJoin;
	}

	public void setDownChainJoin(boolean downChainJoin) {
		this.downChainJoin = downChainJoin;
	}

	public String getDownChainColumn() {
		return downChainColumn;
	}

	public void setDownChainColumn(String downChainColumn) {
		this.downChainColumn = downChainColumn;
	}
}
