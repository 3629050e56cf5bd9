/*
 * Copies the ResultSet's current row: column 1 as an int index and column 2 as its string element,
 * so the cursor must already be on a row.
 */
package com.miretra.dbExtensions;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IndexRow {
	int index;
	String rowElement;

	public IndexRow(ResultSet rs) throws SQLException {
		index = rs.getInt(1);
		rowElement = rs.getString(2);
	}
	
	/**
	 * @return Returns the element.
	 */
	public String getRowElement() {
		return rowElement;
	}
	/**
	 * @return Returns the indexNumber.
	 */
	public int getIndex() {
		return index;
	}

}
