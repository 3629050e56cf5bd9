package com.miretra.dbExtensions;

import com.miretra.core.agents.ActuationAgent;
import com.miretra.core.io.Context;
import com.miretra.core.io.DisplayInteraction;
import com.miretra.core.io.Interaction;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.messages.InteractionMessage;
import com.miretra.core.nlp.text.ActuationInterface;
import com.miretra.core.nlp.text.AdvancedTextInput;
import com.miretra.core.nlp.text.Input;
import com.miretra.coreBase.nlp.text.InputBase;
import com.miretra.coreBase.nlp.text.claim.ClaimBase;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

/**
 * This agent acts as a base for retrieving content from databases. It is designed to work
 * with dbAgent.
 *
 */
public class DBActuationAgent extends ActuationAgent
{
	// Text of an actuation whose input couldn't be interpreted
	private final static String NETWORK_BLANK = "Unable to interpret input";

	/**
	 * Property name listed by getPropertyNames; it is set through setDoDatabaseLookup.
	 */
	private static final String doDatabaseLookupProperty  = "DoDatabaseLookup";

	private static final String actuationProcessProperty  = "ActuationProcess";

	/**
	 * Must name DBProcess or a subclass with a public (DBContent, String) constructor, because
	 * createDBProcess looks the class up by reflection.
	 */
	protected String	actuationProcessClass	= "com.miretra.dbExtensions.DBProcess";

	protected boolean	doDatabaseLookup	   = true;
	
	/**
	 * Holds one DBProcess per user name. The entries are dropped when the actuation process class
	 * changes.
	 */
	protected DBProcessManager dbProcessors = new DBProcessManager();


	public DBActuationAgent(String name, String network, String password)
	{
		super(name, network, password);
	}


	public DBActuationAgent()
	{
	}


	//---------------------------------------------------------------------------
	// Public methods called by other classes.
	//---------------------------------------------------------------------------
	/**
	 * This method returns a hash map of the content that was retreived from the database.
	 * The input to this must be an Interaction which has been parsed and tagged by the
	 * natural language engine.
	 */
	protected DBContent getContent(ActuationInterface textInput)
	{
		// Stays null when there is no claim, when the claim's input is not an AdvancedTextInput,
		// or when that input carries no DBContent.
		DBContent content = null;

		// Find out if the input is accompanied by a DBContent map, placed there by
		// the top-level neighbourhood's dbAgent. Therefore, this actuation agent
		// should have a dbAgent acting as its top-level neighbourhood leader.
		ClaimBase claim = textInput.getClaim();

		if (claim != null)
		{
			InputBase inputBase = claim.getInputBase();

			if (inputBase instanceof AdvancedTextInput)
			{
				AdvancedTextInput adv = (AdvancedTextInput) inputBase;
				
				if (adv.contains(DBContent.class))
				{
					Object data = adv.getAuxiliaryData(DBContent.class);
				
					if (data != null)
					{
						content = (DBContent) data;
					}
				}
			}

			// The message is printed only when a claim exists. Without a claim, null is returned
			// silently.
			if (content == null)
			{
				System.err.println("No DBAgent");
			}
		}

		return content;
	}


	//---------------------------------------------------------------------------
	// Protected methods called by methods called by other classes.
	//---------------------------------------------------------------------------
	/**
	 * Create a DBProcess class using reflection.
	 *
	 * @param content is a DBContent map of database table/column/value/xx pairs.
	 * @param username is the name of the user the process is for.
	 *
	 * @return the new DBProcess.
	 */
	public DBProcess createDBProcess(DBContent content, String username) throws Exception
	{
		// The class is resolved on every call. An unknown name throws ClassNotFoundException to
		// the caller.
		Class processClass = Class.forName(actuationProcessClass);
		
		// getConstructor finds only a public constructor with exactly these parameter types, in
		// this order.
		Class [] argsClasses = { Class.forName("com.miretra.dbExtensions.DBContent"), Class.forName("java.lang.String")};

		Object [] args = { content, username };

		Constructor ctor = processClass.getConstructor(argsClasses);

		// An exception thrown inside the subclass constructor arrives wrapped in
		// InvocationTargetException.
		DBProcess process = (DBProcess) ctor.newInstance(args);
		
		return process;
	}


	/**
	 * Create a DBProcess class using reflection and register it for the user. If one can't be created,
	 * the error is added to the interactions and null is returned.
	 *
	 * @param content is a DBContent map of database table/column/value/xx pairs.
	 * @param username is the name of the user the process is for.
	 * @param interactions to be filled, if error imparts info about the error.
	 *
	 * @return the new DBProcess, or null if it couldn't be created.
	 */
	public DBProcess getDBProcess(DBContent content, String username, Vector interactions)
	{
		DBProcess dbProcess = null;
		
		try
		{
			// The process is registered only after it is created, so a failed creation leaves any
			// earlier process for the user in place.
			dbProcess = createDBProcess(content, username);
			dbProcessors.setUserDBProcess(username, dbProcess);
		}
		catch (Exception e)
		{
			// The error text is shown to the user as a display interaction, and null is returned.
			interactions.add(new DisplayInteraction(e.toString()));			
		}

				   
		return dbProcess;
	}

		
	/**
	 * Adds the interactions produced by the user's DBProcess for the database content of the input.
	 * @param textInput is the actuation carrying the DBContent.
	 * @param interactions to be filled.
	 * @param inputToParse is the text of the actuation.
	 */
	public void getDBInteractions(ActuationInterface textInput, Vector interactions,  String inputToParse)
	{
		// first, see if we've built a mapping from the fields to the DB tables/columns to pass to getInteractions below.
		DBContent content = getContent(textInput);
		
		if (content != null)
		{
			// The cast requires the claim's input base to be an Input. A non-null content implies
			// getClaim() is not null here.
			ChainIdentifier chain = ((Input) textInput.getClaim().getInputBase()).getChainID();
		   
			String username = chain.getUsername();
			
			DBProcess dbProcess = dbProcessors.getUserDBProcess(username);
		   
			// The user's existing process is reused unless it is missing or its connection differs
			// from the input's connection. A process whose content has a null connection is always
			// reused.
			if (dbProcess == null || (dbProcess.getContent().getConnection() != null 
										&& !dbProcess.getContent().getConnection().equals(content.getConnection())) )
			{
				dbProcess = getDBProcess(content, username, interactions);
			}
		   
			if (dbProcess != null)
			{
				// When creation failed, the interactions already hold the error and no lookup is
				// done.
				dbProcess.getInteractions(interactions, inputToParse, content);
			}
		}
	}


	/**
	 * get the text and the database's content, which is included in the DBContent that comes in textInput.
	 */
	public void getExecutions(ActuationInterface textInput, Vector interactions)
	{
		// NETWORK_BLANK is recognised by comparing this text to it, so the wording of both must
		// stay the same.
		String inputToParse = textInput.toString();

		// if no input to parse, then nothing to do.
		if (inputToParse != null && inputToParse.length() > 0)
		{
			// show the text, then add the database interactions if enabled.
			if (!inputToParse.equals(NETWORK_BLANK))
			{
				// The text is added before the database interactions so that it is shown first.
				interactions.addElement(new DisplayInteraction(inputToParse, new Context(textInput)));
			
				if (doDatabaseLookup)
				{
					getDBInteractions(textInput, interactions, inputToParse);
				}
			}
			else
			{
				// Input that could not be interpreted still gets one empty display interaction,
				// and the database is not consulted.
				interactions.addElement(new DisplayInteraction("", new Context(textInput)));				
			}
		}
	}


	/**
	 * Broadcasts each interaction along the chain, in the vector's order.
	 */
	public void handleInteractions(Vector interactions, ChainIdentifier chain)
	{
		Iterator i = interactions.iterator();

		while (i.hasNext())
		{
			broadcastMessage(chain, new InteractionMessage((Interaction) i.next()));
		}
	}


	//---------------------------------------------------------------
	// Configuration of agent.
	//---------------------------------------------------------------
	/**
	 * This sets the fully qualified class name that implements responses to particular inputs. Existing
	 * processes are discarded.
	 * @param processName is the fully qualified name of a subclass of DBProcess or DBProcess.
	 */
	public void setActuationProcess(String processName) throws Exception
	{
		// The name is stored and the processes are cleared before the trial creation. If that
		// creation throws, the new name stays set and the old processes are already gone.
		actuationProcessClass = processName;

		dbProcessors.clear();
	
		// we're doing this to find a classname problem right away.
		createDBProcess(new DBContent(null, 0), "");
	}


	public String getActuationProcess()
	{
		return actuationProcessClass;
	}


	public void setDoDatabaseLookup(String doLookup) throws Exception
	{
		// Any text other than "true", in any case, gives false.
		doDatabaseLookup = Boolean.parseBoolean(doLookup);
	}
	
	public void setDoDatabaseLookup(boolean doLookup)
	{
		doDatabaseLookup = doLookup;
	}
	
	public boolean getDoDatabaseLookup()
	{
		return doDatabaseLookup;
	}
	
	
	@Override
	public Vector getPropertyNames()
	{
		Vector names = super.getPropertyNames();

		// These names are appended to the superclass's list.
		names.addElement(actuationProcessProperty);
		names.addElement(doDatabaseLookupProperty);

		return names;
	}
}
