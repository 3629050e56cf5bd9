package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.DBToken;
import com.miretra.core.nlp.text.TextToken;

/**
 * This class provides index tokens with a table and column name
 * to provide context for remote output.
 *
 */
public class DBIndexToken extends DBToken
{
	protected int tokenIndex;

	// the table and column the token belongs to.
	protected String table = "";
	protected String column  = "";


	/**
	 * index is stored as the token index. The table and column name where the token was found.
	 */
	public DBIndexToken(TextToken token, int index, String tableName, String columnName, String output)
	{
		super(token, output);
		tokenIndex = index;
		table = tableName;
		column = columnName;
	}


	public int getTokenIndex()
	{
		return tokenIndex;
	}


	public String getTable()
	{
		return table;
	}


	public String getColumn()
	{
		return column;
	}
}
