package com.miretra.sql;

/**
 * 
 * This class represents data about a specific
 * table join (including meta-data about the tables that it joins),
 * and a single table <code>SqlTable</code> (which may be 
 * <code>null</code>) to which it is joined.
 * 
 */
public class SqlJoin {
	private SqlTable joinedToTable;
	private SqlJoinMetaData joinMetaData;
	
	/**
	 * joinedToTable may be null.
	 */
	public SqlJoin(SqlJoinMetaData joinMetaData, SqlTable joinedToTable) {
		this.joinedToTable = joinedToTable;
		this.joinMetaData = joinMetaData;
	}
	
	public SqlTable getJoinedToTable() {
		return joinedToTable;
	}
	public void setJoinedToTable(SqlTable joinedToTable) {
		this.joinedToTable = joinedToTable;
	}
	public SqlJoinMetaData getJoinMetaData() {
		return joinMetaData;
	}
	public void setJoinMetaData(SqlJoinMetaData joinData) {
		this.joinMetaData = joinData;
	}
}
