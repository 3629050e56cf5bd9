package com.miretra.dbExtensions;

import com.miretra.core.agents.AASAPListener;
import com.miretra.core.agents.InteractionListener;
import com.miretra.core.agents.StandardAgent;
import com.miretra.core.io.Interaction;
import com.miretra.core.kernel.AgentAddress;
import com.miretra.core.kernel.ChainIdentifier;
import com.miretra.core.messages.InitiateInterpretationMessage;
import com.miretra.core.messages.InteractionMessage;
import com.miretra.core.messages.InteractionResultMessage;
import com.miretra.core.nlp.text.ActuationInterface;
import com.miretra.core.nlp.text.AdvancedTextInput;
import com.miretra.core.nlp.text.Claim;
import com.miretra.core.nlp.text.ClaimList;
import com.miretra.core.nlp.text.Input;
import com.miretra.core.nlp.text.TextInput;
import com.miretra.core.nlp.text.TextToken;
import com.miretra.core.nlp.text.TokenType;
import com.miretra.coreBase.nlp.text.FocusBase;
import com.miretra.coreBase.nlp.text.FocusCache;
import com.miretra.utils.log.LogManager;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/*
 * This agent matches a user's input against the content of a database and attaches the
 * matches to the input as a DBContent map. Actuation agents can then use this content to
 * produce interactions with the user.
 *
 * The database information is stored in properties of this agent. These will have to be set before starting the application.
 * These are:
 *   DatabaseName - the name of the database.
 *   JDBCDriver - e.g., org.gjt.mm.mysql.Driver used to access the database.
 *   DatabaseURL - prefix minus database name  - e.g., jdbc:mysql://localhost:3306/
 *   UserName - the database user, or empty for none.
 *   UserPassword - the database user's password.
 */
public class DBAgent	extends StandardAgent implements InteractionListener, AASAPListener, Serializable
{
	/**
	 * Property names for the database settings and for the chain data entry that holds the
	 * DBContent.
	 */
	public static final String DATABASE_NAME_PROPERTY		   = "DatabaseName";
	public static final String JDBC_DRIVER_PROPERTY		      = "JDBCDriver";
	public static final String DATABASE_URL_PROPERTY		   = "DatabaseURL";
	public static final String DATABASE_USER_NAME_PROPERTY	= "UserName";
	public static final String DATABASE_USER_PASSWORD_PROPERTY = "UserPassword";
	public static final String DB_CONTENT_PROPERTY = "DB_CONTENT";

	// the database connection and its settings
	protected DBConnection db = null;
	protected String databaseName	  = "";
	/**
	 * Default driver and URL prefix. DBConnection.open appends the database name to the prefix.
	 */
	protected String databaseDriver	  = "org.gjt.mm.mysql.Driver";
	protected String databaseURL		  = "jdbc:mysql://localhost:3306/";
	protected String databaseUserName	  = "";
	protected String databaseUserPassword  = "";

	// keys are field names, each paired with the TableMatchBase that finds matches for it.
	protected HashMap tableMatchers = new HashMap(10);

	protected static LogManager log = new LogManager(DBAgent.class);


	public DBAgent()
	{
		super();
	}


	public DBAgent(String name, String network, String password)
	{
		super(name, network, password);
	}


	/**
	 * Closes the connection when the agent is garbage collected. The JVM gives no guarantee when,
	 * or whether, that happens.
	 */
	@Override
	public void finalize()
	{
		if (db != null)
		{
			db.close();
		}
	}


	/**
	 * Broadcasts the interaction along the chain.
	 */
	public boolean interact(Interaction interaction, ChainIdentifier chain)
	{
		broadcastMessage(chain, new InteractionMessage(interaction));

		return true;
	}


	public boolean interactionResult(Input input, Interaction interaction)
	{
		broadcastMessage(input.getChainID(), new InteractionResultMessage(input, interaction));

		return true;
	}


	public boolean isValidChainDataProperty(String property)
	{
		// DB_CONTENT is the only chain data property this agent accepts.
		if (property.equals(DB_CONTENT_PROPERTY))
		{
			return true;
		}

		return false;
	}


	/**
	 * Match the input against the database and pass it on with the resulting DBContent attached.
	 */
	public boolean initiateInterpretation(Input inputBase, AgentAddress sender)
	{
		Input outputBase = inputBase;

		// Without an open connection, the input is passed on unchanged and no DBContent is
		// attached.
		if (db != null)
		{
			DBContent content = getContent(outputBase);

			// The input data must be a String. Empty text skips matching, but the content, holding
			// only the matchers, is still attached.
			String text = (String) outputBase.getData();

			if (text.length() > 0)
			{
				// The parsed input is recorded in the content before the matches are added.
				content.setInput(outputBase.toString());
				
				getDBMatches(content, outputBase, text);
			}

			// now replace inputBase with new one containing auxiliary data.
			if (outputBase instanceof AdvancedTextInput)
			{
				((AdvancedTextInput) outputBase).addAuxiliaryData(content);
			}
			else
			{
				// An input that is not advanced is rebuilt so that the content can travel with it.
				// Its context, previous input and, for TextInput, its original input and synonyms
				// are copied across.
				AdvancedTextInput advancedInput = new AdvancedTextInput(inputBase.getChainID(), (String) inputBase.getData(), content);
				advancedInput.setContext(inputBase.getContext());
				advancedInput.setPreviousInput(inputBase.getPreviousInput());

				if (inputBase instanceof TextInput)
				{
					advancedInput.setOriginalInput(((TextInput)inputBase).getOriginalInput());
					advancedInput.setUsedSynonyms(((TextInput)inputBase).getUsedSynonyms());
				}

				outputBase = advancedInput;
			}
		}

		// The input is always passed on, whether or not matching happened.
		broadcastMessage(outputBase.getChainID(), new InitiateInterpretationMessage(outputBase));

		return true;
	}


	/**
	 * Registers the matcher that finds the matches for the field.
	 */
	public void addTableMatcher(String field, TableMatchBase matcher)
	{
		tableMatchers.put(field, matcher);
	}


	//---------------------------------------------------------------------------
	// Protected methods for creating and retrieving content.
	//---------------------------------------------------------------------------
	/**
	 * Create a conent map for the input
	 */
	protected DBContent createContent()
	{
		// The map is sized to the number of fields, with one vector per field.
		DBContent dbContent = new DBContent(db, tableMatchers.size());

		Iterator iter = tableMatchers.keySet().iterator();

		while (iter.hasNext())
		{
			Vector array = new Vector(20);

			Object field = iter.next();
			
			// Element 0 of each field's vector is that field's matcher. getTableMatches appends
			// the matches after it.
			array.add(tableMatchers.get(field));
			
			dbContent.put(field, array);
		}

		return dbContent;
	}


	/**
	 * Create the content for this input and store it in the chain data for other agents to use.
	 */
	protected DBContent getContent(Input input)
	{
		// A new content is built for every input and stored in the chain data, so other agents
		// read the same object.
		DBContent dbContent = createContent();

		set(input.getChainID(), DB_CONTENT_PROPERTY, dbContent);

		return dbContent;
	}


	//---------------------------------------------------------------------------
	// Protected methods for creating and retrieving matches.
	//---------------------------------------------------------------------------
	/**
	 * Reset the table matchers so that we can re-open a database and re-get the table matches.
	 */
	protected void resetTableMatchers()
	{
		// Called after a fresh connection opens, so that matchers start again against that
		// database.
		Collection values = tableMatchers.values();
		
		for (Iterator it = values.iterator(); it.hasNext(); )
		{
			TableMatchBase matcher = (TableMatchBase) it.next();
			matcher.reset();
		}
	}


	/**
	 * Execute a prepared statement to see if it returns any rows.
	 */
	protected boolean hasResultSet(PreparedStatement statement)
	{
		boolean hasResult = false;
		ResultSet result = null;

		try
		{
			result = statement.executeQuery();

			if (result != null)
			{
				// True when the query returned at least one row. A SQLException gives false.
				hasResult = result.next();
				result.close();
				result = null;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return hasResult;
	}


	// No word is sort of common here; subclasses may override.
	protected boolean isSortOfCommon(String toCompare)
	{
		return false;
	}


	/**
	 * Concatenate numToCombine tokens, starting at firstIndex, into one token with a lower case name
	 * and the combined focus.
	 */
	protected TextToken concatenateTokens(TextToken[] tokens, int firstIndex, int numToCombine)
	{
		FocusBase focus = FocusCache.getFocus();
		
		StringBuffer nameBuffer = new StringBuffer();

		// Joins tokens firstIndex to firstIndex+numToCombine-1 with no separator, e.g. "200", "."
		// and "00" become "200.00". The caller must keep this range inside the array.
		while (numToCombine-- > 0)
		{
			focus = new FocusBase(FocusCache.add(focus, tokens[firstIndex].getFocusLite()));
			nameBuffer.append(tokens[firstIndex++].getLowerCase());
		}

		// The joined token gets type byte 0, so symbolOrDelim treats it as a word.
		TextToken token = new TextToken(nameBuffer.toString(), new TokenType((byte) 0), focus);
		token.setFocusLite(focus);

		return token;
	}


	/**
	 * Get the tokens in the text. Also, in order to search the database properly, we need to have some of the words
	 * adjacent to a symbol joined. For example, 200.00 needs to be joined.
	 */
	protected TextToken[] getTokens(TextToken[] originalTokens)
	{
		Vector tokenVector = new Vector(originalTokens.length);

		for (int i = 0; i < originalTokens.length; i++)
		{	// Join a word with a directly following symbol or delimiter.
			// A join needs two tokens after the current one. The last two tokens are always copied
			// unchanged.
			if (i < originalTokens.length - 2)
			{
				int leftFocus = originalTokens[i].getFocusLite().getHighestFocus();

				// Adjacent means no gap: the word's highest focus is directly before the symbol's
				// lowest. E.g. "200" at 0-2 and "." at 3.
				if (symbolOrDelim(originalTokens[i + 1]) && leftFocus == originalTokens[i + 1].getFocusLite().getLowestFocus() - 1)
				{
					// If it's connected on the right, join three. E.g., $100.00
					if (leftFocus + 1 == originalTokens[i + 2].getFocusLite().getLowestFocus() - 1)
					{
						// Assumes a one-character symbol. E.g. "200" at 0-2, "." at 3 and "00"
						// from 4 gives 2+1 == 4-1, so all three are joined. The i += 2 skips the
						// two tokens consumed.
						tokenVector.add(concatenateTokens(originalTokens, i, 3));
						i += 2;
					}
					else
					{	// At least attach to the other side in case the first word matches.
						tokenVector.add(originalTokens[i]);
						// The word stays a separate token, but its focus is widened over the
						// symbol. This changes the caller's token in place.
						originalTokens[i].setFocusLite(new FocusBase(FocusCache.add(originalTokens[i].getFocusLite(),
							originalTokens[i + 1].getFocusLite())));
					}
				}
				// Leave alone.
				else
				{
					tokenVector.add(originalTokens[i]);
				}
			}
			else
			{
				tokenVector.add(originalTokens[i]);
			}
		}

		// Copy into a new array.
		TextToken[] newTokens = new TextToken[tokenVector.size()];

		int i = 0;
		
		for (Iterator it = tokenVector.iterator(); it.hasNext(); )
		{
			newTokens[i] = (TextToken) it.next();
			i ++;
		}

		return newTokens;
	}


	/**
	 * Get up to tokenSpan tokens starting at tokenOffset, combined into one lower case token. A space is put
	 * between tokens that weren't adjacent in the input, and the resultant token gets their combined focus.
	 */
	protected static TextToken getAdjacentTokens(TextToken[] tokens, int tokenSpan, int tokenOffset)
	{
		// Returns null when tokenOffset is already past the end or tokenSpan is not positive.
		TextToken adjacentToken = null;
		StringBuffer buff = new StringBuffer();

		FocusBase lastAdjacentFocus = FocusCache.getFocus();

		while (tokenSpan > 0 && tokenOffset < tokens.length)
		{
			// A space is added only where there is a gap in focus. E.g. "new" at 0-2 and "york" at
			// 4-7 gives "new york", because 2 < 4-1.
			if (buff.length() > 0 && (lastAdjacentFocus.getHighestFocus() < tokens[tokenOffset].getFocusLite().getLowestFocus() - 1))
			{
				buff.append(' ');
			}

			buff.append(tokens[tokenOffset].getLowerCase());
			lastAdjacentFocus = new FocusBase(FocusCache.add(lastAdjacentFocus, tokens[tokenOffset].getFocusLite()));
			tokenOffset++;
			tokenSpan--;
		}

		if (buff.length() > 0)
		{
			// The token's text focus spans its own characters, and the next line replaces it with
			// the combined input focus.
			adjacentToken = new TextToken(buff.toString(), (byte) 0, new FocusBase(0, buff.length() - 1));

			// Put the updated focus into the token
			adjacentToken.setFocusLite(lastAdjacentFocus);
		}

		return adjacentToken;
	}


	// token type bytes 2 and 3 are the symbol and delimiter types
	public static boolean symbolOrDelim(TextToken tok)
	{
		return tok.getTokenTypeByte() == 2 || tok.getTokenTypeByte() == 3;
	}


	public static BitSet getCommon(TextToken[] tokens)
	{
		// Bit i is set when token i is common, so indexes match the array passed in.
		BitSet common = new BitSet(tokens.length);

		for (int i = 0; i < tokens.length; i++)
		{
			if (tokens[i].isCommon())
			{
				common.set(i);
			}
		}

		return common;
	}


	protected BitSet getSortOfCommon(TextToken[] tokens)
	{
		BitSet sortCommon = new BitSet(tokens.length);

		for (int i = 0; i < tokens.length; i++)
		{
			// Symbols and delimiters are never marked as sort of common.
			if (!symbolOrDelim(tokens[i]))
			{
				if (isSortOfCommon(tokens[i].getLowerCase()))
				{
					sortCommon.set(i);
				}
			}
		}

		return sortCommon;
	}


	public static void setCommonClaimed(BitSet claimed, BitSet commonSortOf, int length)
	{
		// Only sets bits and never clears them, so claims already in the set are kept.
		for (int i = 0; i < length; i++)
		{
			if (commonSortOf.get(i))
			{
				claimed.set(i);
			}
		}
	}


	/**
	 * This method has to be performed as follows:
	 * 1. Match runs of adjacent tokens, from the matcher's maximum down to two tokens. Runs starting or ending
	 * on a common token are skipped, and tokens that matched are claimed.
	 * 2. Match each single token that isn't claimed, sort of common, a symbol or a delimiter.
	 * 
	 * @param matchVector receives the matches.
	 * @param toks is the input string separated into tokens.
	 * @param matchBase is the matcher for the table/column to get rows from.
	 * @param commonTokens are the tokens that are common.
	 * @param sortOfCommonTokens are the tokens that are sort of common.
	 */
	protected void getTableMatches(Vector matchVector, TextToken[] toks, TableMatchBase matchBase, BitSet commonTokens, BitSet sortOfCommonTokens)
	{
		// Claimed tokens stop a run from starting or ending on them, but may still sit inside a
		// longer run.
		BitSet alreadyChecked = new BitSet(toks.length);

		// Common tokens don't start or end an adjacent match.
		setCommonClaimed(alreadyChecked, commonTokens, toks.length);

		// FIND ADJACENT MATCHES - E.G., BIG COMPANY NAME, WHICH ISN'T ALL COMMON TOKENS
		for (int tokensToTry = matchBase.getMaxAdjacentTokens(); tokensToTry > 1; tokensToTry--)
		{
			// Only start positions where the whole run fits are tried. A matcher maximum of 1 or
			// less skips this phase.
			for (int i = 0; i < toks.length - tokensToTry + 1; i++)
			{
				// If the first or last token was already claimed - skip over.
				if (alreadyChecked.get(i) || alreadyChecked.get(i + tokensToTry - 1))
				{
					continue;
				}

				TextToken tok = getAdjacentTokens(toks, tokensToTry, i);

				if (tok != null)
				{
					// The matcher appends any matches to matchVector and reports whether it found
					// one.
					if (matchBase.match(matchVector, db, tok))
					{
						for (int j = 0; j < tokensToTry; j++)
						{
							// Claims every token of the matched run, so that shorter runs and
							// single tokens inside it are not matched again. This also moves i
							// past the run.
							alreadyChecked.set(i++);
						}

						// step back, since the loop increments i.
						i--;
					}
				}
			}
		}

		// Sort-of-common tokens are excluded only from the single-token phase, because they are
		// claimed after the runs have been tried.
		setCommonClaimed(alreadyChecked, sortOfCommonTokens, toks.length);

		// MATCH UNCHECKED TOKENS THAT AREN'T SYMBOLS:
		for (int i = 0; i < toks.length; i++)
		{
			if (alreadyChecked.get(i) || symbolOrDelim(toks[i]))
			{
				continue;
			}

			// Single-token results are kept in matchVector. The boolean is not needed here.
			matchBase.match(matchVector, db, toks[i]);
		}
	}


	/**
	 * Get all of the matches for a word or text in the fields for each table matcher.
	 * NLP will filter them out afterwards.
	 */
	protected synchronized void getDBMatches(HashMap content, Input inText, String text)
	{
		long start = System.currentTimeMillis();

		if (inText.getTokens() != null)
		{
			TextToken[] allText = (TextToken[]) inText.getTokens();

			// The joining happens before the common bits are computed, so the bit indexes refer to
			// the joined array.
			TextToken[] toks = getTokens(allText);

			BitSet commonTokens = getCommon(toks);
			BitSet sortOfCommonTokens = getSortOfCommon(toks);

			if (toks.length > 0)
			{
				Set keys = tableMatchers.keySet();
				
				for (Iterator it = keys.iterator(); it.hasNext(); )
				{
					String field = (String) it.next();
					// Each field's vector comes from createContent, which uses the same keys, so
					// the lookup finds a vector for every field.
					getTableMatches((Vector) content.get(field), toks, (TableMatchBase)tableMatchers.get(field), commonTokens, sortOfCommonTokens);
				}
			}
		}

		if (log.isInfoEnabled())
		{
			log.info("Time to match: " + (System.currentTimeMillis() - start) + " milliseconds");
		}
	}


	//---------------------------------------------------------------------------
	// Methods for opening and closing the database.
	//---------------------------------------------------------------------------
	/**
	 * This creates and opens a database connection using the settings above.
	 * It's called by start().
	 */
	protected synchronized void createDatabaseConnection()
	{
		// Does nothing while a connection exists. A failed open leaves db null, and inputs then
		// pass through without matching.
		if (db == null)
		{
			db = new DBConnection(databaseName, databaseDriver, databaseURL, databaseUserName, databaseUserPassword);
			
			if (db.open())
			{
				// The matchers are reset only after a successful open.
				resetTableMatchers();
			}
			else
			{
				db = null;
			}
		}
	}

	
	protected void closeDatabaseConnection()
	{
		if (db != null)
		{
			db.close();
			db = null;
		}
	}
	

	/**
	 * Changing a database setting closes the current connection.
	 */
	public void setDatabaseName(String name)
	{
		// Setting the same value keeps the connection. A change closes it, and in this class only
		// start() reopens it.
		if (!databaseName.equals(name))
		{
			databaseName = name;
			
			closeDatabaseConnection();
		}
	}


	public String getDatabaseName()
	{
		return databaseName;
	}


	public void setJDBCDriver(String name)
	{
		if (!databaseDriver.equals(name))
		{
			databaseDriver = name;

			closeDatabaseConnection();
		}
	}


	public String getJDBCDriver()
	{
		return databaseDriver;
	}


	public void setDatabaseURL(String u)
	{
		if (!databaseURL.equals(u))
		{
			databaseURL = u;

			closeDatabaseConnection();
		}
	}


	public String getDatabaseURL()
	{
		return databaseURL;
	}


	public void setUserName(String name)
	{
		if (!databaseUserName.equals(name))
		{
			databaseUserName = name;

			closeDatabaseConnection();
		}
	}


	public String getUserName()
	{
		return databaseUserName;
	}


	public void setUserPassword(String password)
	{
		if (!databaseUserPassword.equals(password))
		{
			databaseUserPassword = password;

			closeDatabaseConnection();
		}
	}


	public String getUserPassword()
	{
		return databaseUserPassword;
	}


	/**
	 * The interpretation and claim callbacks below do nothing here: this agent only attaches
	 * database content and passes the input on.
	 */
	public boolean interpretInput(Input inputBase)
	{
		return false;
	}


	public boolean userFeedback(Input inputBase)
	{
		return true;
	}


	public boolean addIncomingClaims(ChainIdentifier chain, ClaimList source)
	{
		return false;
	}


	public boolean handleDelegation(Claim delegation, Claim oldClaim, AgentAddress sender)
	{
		return false;
	}


	public boolean handleActuation(ChainIdentifier chain, ActuationInterface actuation)
	{
		return false;
	}


	public boolean updateLearnedPolicy(ChainIdentifier chain, ActuationInterface actuation)
	{
		return false;
	}


	public boolean handleNoneOfTheAbove()
	{
		return false;
	}


	public boolean handleIgnore()
	{
		return false;
	}
	

	@Override
	public Vector getPropertyNames()
	{
		Vector names = super.getPropertyNames();

		// These are the properties that describe the database.
		names.addElement(DATABASE_NAME_PROPERTY);
		names.addElement(JDBC_DRIVER_PROPERTY);
		names.addElement(DATABASE_URL_PROPERTY);
		names.addElement(DATABASE_USER_NAME_PROPERTY);
		names.addElement(DATABASE_USER_PASSWORD_PROPERTY);

		return names;
	}
	

	@Override
	public void start()
	{
		// The agent is started first, then the connection is opened.
		super.start();

		createDatabaseConnection();
	}
}
