package com.miretra.dbExtensions;

import com.miretra.core.io.DisplayInteraction;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * This class is used by DBActuationAgent and to reduce content to interactions.
 *
 */
public class DBProcess
{
	protected String user = null;
	
	protected DBContent content = null;
	
	// the results from the last query
	protected ResultSet results = null;
	
	/**
	 * Creation time in milliseconds, used by isDisposable.
	 */
	protected long timeStamp = System.currentTimeMillis();
	

	public DBProcess(DBContent content, String username)
	{
		this.content = content;
		this.user = username;
	}
	

	public boolean isDisposable(long timeUntilDisposable)
	{
		// True once the given milliseconds have passed since creation, e.g. created at 1000 with
		// 500 gives true after 1500.
		return timeStamp + timeUntilDisposable < System.currentTimeMillis();
	}
	
	
	public String getUser()
	{
		return user;
	}
	
	
	public DBContent getContent()
	{
		return content;
	}
	

	/**
	 * Default implementation, which only reports that a subclass is needed.
	 */
	public void getInteractions(Vector result, String input, DBContent content)
	{
		// Adds exactly one display interaction and ignores the input and content.
		result.add(new DisplayInteraction("You need to subclass the default actuation process"));
	}
}
