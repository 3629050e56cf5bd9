/*
 * Turns join metadata to and from JDOM JoinedTable elements, recursively. toJoin reads a
 * JoinedTable's name, agent and path attributes, the column attributes of its JoinClause child,
 * and any nested JoinedTable children; toElements writes the same tree back. Nested joins are kept
 * in a map keyed by path, so of two nested joins with the same path only the last one added
 * survives. Unset fields hold "undefined", except the join column, which starts as "ID".
 */
package com.miretra.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * 
 * This class represents the join meta data
 * read from <code>JoinedTable</code> elements
 * that details which columns from which tables
 * to join across tables in constructing an SQL query.
 * Joined tables may themselves have nested joined tables.
 * 
 */
public class SqlJoinMetaData {
	public static final String JOINED_TABLE = "JoinedTable",
		JOIN_CLAUSE = "JoinClause", FOREIGN_COLUMN_ATT = "foreignColumn",
		JOIN_COLUMN_ATT = "joinColumn", PATH_ATT = "path", UNDEFINED = "undefined",
		ID = "ID";
	/**
	 * These defaults stay in place whenever a constructor argument or setter value is null.
	 */
	private String tableName = UNDEFINED, agent = UNDEFINED,
		path = UNDEFINED, foreignColumn = UNDEFINED, joinColumn = ID;
	private HashMap joinMetaData = new HashMap();
	
	public static SqlJoinMetaData toJoin(Element joinedTable) {
		if (joinedTable == null)
			return null;
		
		// Agent and path fall back to the table name, so a JoinedTable with name="Orders" and no
		// other attributes gets agent and path "Orders".
		String tableName = joinedTable.getAttributeValue("name", UNDEFINED);
		String agent = joinedTable.getAttributeValue("agent", tableName);
		String path = joinedTable.getAttributeValue("path", tableName);
		SqlJoinMetaData join = new SqlJoinMetaData(tableName, agent, path);
			
		// Expects a JoinClause child element, whose attributes are read directly.
		Element joinClause = joinedTable.getChild(JOIN_CLAUSE);
		String foreignColumn = joinClause.getAttributeValue(FOREIGN_COLUMN_ATT, UNDEFINED);
		// A missing joinColumn attribute gives the table name here, not the "ID" field default.
		String joinColumn = joinClause.getAttributeValue(JOIN_COLUMN_ATT, tableName);
		join.setForeignColumn(foreignColumn);
		join.setJoinColumn(joinColumn);
		
		List nestedJoinTables = joinedTable.getChildren(JOINED_TABLE);
		for (int i = 0; i < nestedJoinTables.size(); i++) {
			// Each nested JoinedTable is converted the same way and stored under its own path.
			join.addJoinMetaData(toJoin((Element) nestedJoinTables.get(i)));
		}
		
		return join;
	}
	
	public static List toElements(List joins) {
		List joinElems = new ArrayList();
		for (int i = 0; i < joins.size(); i++) {
			SqlJoinMetaData join = (SqlJoinMetaData) joins.get(i);
			Element joinElem = new Element(JOINED_TABLE);
			joinElem.setAttribute("name", join.getTableName());
			joinElem.setAttribute("agent", join.getAgent());
			joinElem.setAttribute("path", join.getPath());
			Element joinClause = new Element(JOIN_CLAUSE);
			joinClause.setAttribute(FOREIGN_COLUMN_ATT, join.getForeignColumn());
			joinClause.setAttribute(JOIN_COLUMN_ATT, join.getJoinColumn());
			joinElem.addContent(joinClause);
			
			// Nested joins come from a HashMap, so their element order after a round trip can
			// differ from the source document.
			List nested = new ArrayList(join.getJoinMetaData().values());
			if (nested.size() > 0)
				joinElem.addContent(toElements(nested));
			joinElems.add(joinElem);
		}
		return joinElems;
	}
	
	public SqlJoinMetaData(String tableName, String agent, String path) {
		if (tableName != null)
			this.tableName = tableName;
		if (agent != null)
			this.agent = agent;
		if (path != null)
			this.path = path;
	}

	public String getAgent() {
		return agent;
	}
	public String getForeignColumn() {
		return foreignColumn;
	}
	public void setForeignColumn(String foreignColumn) {
		if (foreignColumn != null)
			this.foreignColumn = foreignColumn;
	}
	public String getJoinColumn() {
		return joinColumn;
	}
	public void setJoinColumn(String joinColumn) {
		if (joinColumn != null)
			this.joinColumn = joinColumn;
	}
	public String getPath() {
		return path;
	}

	public String getTableName() {
		return tableName;
	}
	public HashMap getJoinMetaData() {
		// Only the map is copied, so the nested SqlJoinMetaData objects are still shared with this
		// instance.
		return new HashMap(joinMetaData); //Strings and SqlJoinMetaDatas
	}
	public void addJoinMetaData(SqlJoinMetaData joinMetaData) {
		if (joinMetaData == null)
			return;
		this.joinMetaData.put(joinMetaData.getPath(), joinMetaData);
	}
	
	public String toString() {
		return tableName + ": " + agent + ", " + path + " (" + foreignColumn +
			", " + joinColumn + ")";
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof SqlJoinMetaData))
			return false;
		SqlJoinMetaData join2 = (SqlJoinMetaData) o;
		// Two joins are equal when agent, path and table name match; foreign column, join column
		// and nested joins play no part.
		return !((agent == null) ? (join2.agent != null) : !agent.equals(join2.agent)) &&
				!((path == null) ? (join2.path != null) : !path.equals(join2.path)) && //paths are sometimes empty Strings
				!((tableName == null) ? (join2.tableName != null) : 
					!tableName.equals(join2.tableName));
	}
}
