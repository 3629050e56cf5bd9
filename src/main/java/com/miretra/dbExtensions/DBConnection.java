package com.miretra.dbExtensions;

import com.miretra.utils.log.LogManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is not thread-safe.
 *
 */
public class DBConnection implements Serializable
{
	/**
	 * Shared by all instances.
	 */
	private static LogManager log = new LogManager(DBConnection.class.getName());

	protected String dbName		 = null;
	/**
	 * Defaults used by the one-argument constructor. The URL is a prefix, and the database name is
	 * appended to it.
	 */
	protected String driverName	 = "org.gjt.mm.mysql.Driver";
	protected String url			= "jdbc:mysql://localhost:3306/";
	protected String userName	   = "";
	protected String userPassword  = "";

	// keep track of all open connections.
	protected static transient List openConnections = new ArrayList();

	// MUST RESET AFTER SERIALIZATION!
	protected transient Connection connection = null;
	
	/**
	 * Uses the default driver and url, with no user.
	 * @param databaseName is the name of the database.
	 */
	public DBConnection(String databaseName)
	{
		this.dbName = databaseName;
		this.userName = "";
		this.userPassword = "";
	}

	
	/**
	 * @param databaseName is the name of the database.
	 * @param databaseDriver is the JDBC driver class name.
	 * @param databaseURL is the url prefix the database name is appended to.
	 * @param databaseUserName is the database user, or empty for none.
	 * @param databaseUserPassword is the user's password.
	 */
	public DBConnection(String databaseName, 	String databaseDriver,	String databaseURL,	String databaseUserName,	String databaseUserPassword)
	{
		this.dbName = databaseName;
		this.driverName = databaseDriver;
		this.url = databaseURL;
		this.userName = databaseUserName;
		this.userPassword = databaseUserPassword;
	}
		
		
	public Statement getStatement()
	{
		Statement stmt = null;
		
		if (isOpen())
		{
			try
			{
				// A scrollable, read-only statement is requested. The forward-only fallback is
				// used only when the driver throws UnsupportedOperationException. Null is returned
				// when the connection is closed or creation fails.
				stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			}
			catch (UnsupportedOperationException e)
			{
				try
				{
					// if there's only forward-only access.
					stmt = connection.createStatement();
				}
				catch (SQLException e2)
				{
					log.error("problem creating statement: " + e2.getMessage());
				}
			}
			catch (SQLException e)
			{
				log.error("problem creating statement: " + e.getMessage());
			}
		}
			
		return stmt;
	}
		
			
	/**
	 * Open the database, connecting to the url followed by the database name. The user name and
	 * password are only passed when a user name is set.
	 */
	public boolean open()
	{
		boolean opened = true;

		// An open instance is closed first, so its connection is not lost and it is tracked once.
		if (isOpen())
		{
			close();
		}

		try
		{
			// Registers a new driver instance with DriverManager on every open.
			DriverManager.registerDriver((Driver) Class.forName(driverName).newInstance());

			// Must create a URL which takes the database name; assume that driver's are all the same.
			if (userName.length() == 0)
			{
				connection = DriverManager.getConnection(url + dbName);
			}
			else
			{
				connection = DriverManager.getConnection(url + dbName, userName, userPassword);
			}

			// Only a connection that opened successfully is tracked, in the list that
			// closeAllConnections uses.
			openConnections.add(this);
		}
		catch(Throwable e)
		{
			// Log the problem and report the connection as not opened.
			log.error("Problem opening connection: " + e.getMessage());
			// Every Throwable is caught, including a bad driver class or a null user name, and the
			// result is reported as not opened.
			connection = null;
			opened = false;
		}

		return opened;
	}


	public void close()
	{
		if (connection != null)
		{
			try
			{
				if (!connection.isClosed()) connection.close();
			}
			catch(Exception e)
			{
				// ignore it so that the next open will work
				log.error("problem closing connection - usually we're able to recover okay though: " + e);
			}
		}

		// The instance is removed from the list even when it had no connection. It is found by
		// identity, since an equal clone has its own connection and entry.
		for (int i = 0; i < openConnections.size(); i++)
		{
			if (openConnections.get(i) == this)
			{
				openConnections.remove(i);
				break;
			}
		}

		// just in case close() is called twice.
		connection = null;
	}
	

	/**
	 * This clones this class, creating a new SQL connection if this one is open. If it can't be opened,
	 * this instance is returned.
	 */
	@Override
	public Object clone()
	{
		// The copy has the same settings. It opens its own connection only when this one is open.
		// If that open fails, this instance is returned, so the caller may end up sharing a
		// connection.
		DBConnection c = new DBConnection(dbName, driverName, url, userName, userPassword);

		if (isOpen())
		{
			if (!c.open())
			{
				c = this;
			}
		}

		return c;
	}
		
		
	@Override
	public String toString()
	{
		// The user name and password are left out of the text.
		return dbName + ':' + driverName + ':' + url;
	}


	/**
	 * Return true if both use the same database name, driver, url, user name and password.
	 */
	@Override
	public boolean equals(Object c)
	{
		boolean equals = false;

		if (c instanceof DBConnection)
		{
			// All five settings must be equal. A null field on either side throws
			// NullPointerException.
			equals = ((DBConnection) c).dbName.equals(dbName) &&
					 ((DBConnection) c).driverName.equals(driverName) &&
					 ((DBConnection) c).url.equals(url) &&
					 ((DBConnection) c).userName.equals(userName) &&
					 ((DBConnection) c).userPassword.equals(userPassword);
		}

		return equals;
	}


	public Connection getConnection()
	{
		return connection;
	}
	
	public boolean isOpen()
	{
		return connection != null;
	}


	public String getDatabaseName()
	{
		return dbName;
	}


	public String getUserName()
	{
		return userName;
	}


	public String getUserPassword()
	{
		return userPassword;
	}


	public static void closeAllConnections()
	{
		// Iterates over a copy, because close() removes each connection from openConnections.
		List l = new ArrayList(openConnections);

		for (int i = 0; i < l.size(); i++)
		{
			DBConnection dbConnection = (DBConnection) l.get(i);
			try
			{
				dbConnection.close();
			}
			catch (Exception e)
			{
				/* ignored */
			}
		}
	}		
}
