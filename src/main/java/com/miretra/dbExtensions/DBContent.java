package com.miretra.dbExtensions;

import com.miretra.core.nlp.text.DBFieldMap;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class maps the fields of a query to what was found for them in the database, and keeps
 * the connection and the parsed input it was made from.
 */
public class DBContent extends HashMap implements DBFieldMap, Serializable
{
	/**
	 * May be null, for example for the trial content built by setActuationProcess.
	 */
	protected DBConnection dbConnection;

	// this is the text that was being parsed for this database
	protected String input = "";


	/**
	 * mapSize is only the initial capacity of the map.
	 */
	public DBContent(DBConnection connection, int mapSize)
	{
		super(mapSize);
		dbConnection = connection;
	}


	public DBConnection getConnection()
	{
		return dbConnection;
	}


	public void setInput(String input)
	{
		this.input = input;
	}


	public String getInput()
	{
		return input;
	}
}
