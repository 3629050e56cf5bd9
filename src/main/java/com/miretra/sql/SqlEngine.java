package com.miretra.sql;

import com.miretra.core.agents.ComponentNetworkAgent;
import com.miretra.core.agents.StandardAgent;
import com.miretra.core.kernel.Agent;
import com.miretra.core.kernel.AgentAddress;
import com.miretra.core.kernel.NetworkTable;
import com.miretra.core.nlp.text.action.EntityActuation;
import com.miretra.core.nlp.text.action.ObjectActuation;
import com.miretra.core.nlp.text.action.SqlClause;
import com.miretra.core.nlp.text.action.SqlTable;
import com.miretra.core.nlp.text.action.SqlWhereClause;
import com.miretra.core.nlp.text.action.SqlWhereClauses;
import com.miretra.core.nlp.text.action.XmlActuation;
import com.miretra.templates.StringTemplateProperty;
import com.miretra.templates.TemplatizedAgent;
import com.miretra.utils.StringUtil;
import com.miretra.utils.log.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds SQL SELECT statements from an <code>ObjectActuation</code>, using
 * the down chain agents of its creator to find the tables to be joined.
 *
 * The SQL SELECT statement that results from this class will always have
 * a "*" following SELECT.
 *
 */
public class SqlEngine {
	protected static final LogManager log = new LogManager(SqlEngine.class) ;

	public static final String SELECT = "SELECT ", FROM = " FROM\n", STAR_DOT = ".*", STAR = "*", WHERE = "\nWHERE\n";
	private NetworkTable agentNetwork;
	private List tables; //list of <code>SqlTable</code> objects
	private int aliasNumber = 1;
	private boolean allowReset = true; //when false, alias numbers keep counting across calls

	public SqlEngine(NetworkTable agentNetwork) {
		this.agentNetwork = agentNetwork;
	}

	/**
	 * Constructs and returns the SQL corresponding to the
	 * given set of action Actuations. It will include table, column and where clause information.
	 * It includes any set meta data for joining more than one table as well.
	 *
	 * @param oa the <code>ObjectActuation</code> whose expanded boolean version is translated
	 * @return a <code>String</code> representing SQL, or empty string			
	 */ 
	public String getFindSql(ObjectActuation oa) {
		// Alias numbering restarts at 1 on every call unless setAllowReset(false) was called, so
		// aliases from separate calls can repeat.
		resetTableAliasNumber();
		// From here on, tables and where clauses come from the expanded boolean version, not the
		// actuation passed in.
		oa = (ObjectActuation) oa.getExpandedBooleanVersion();
		tables = new ArrayList();
		AgentAddress creatorAgent = (AgentAddress) oa.getCreator();
		// Stays an empty map when there is no network, no creator or no matching agent, so the
		// down chain steps below simply add nothing.
		HashMap downChainData = new HashMap(); //keys are interpretation paths; values are SqlTable objects

		if (agentNetwork != null && creatorAgent!= null) {
			//NetworkTable might not have been set yet, or info not provided for test case
			Agent agent = agentNetwork.getAgent(creatorAgent);
			if (agent != null) {
				downChainData = getDownChainSqlInfo(agent, oa.getTag());
			}
		}


		StringBuffer buf = new StringBuffer();
		// oa has already been dereferenced above, so a null actuation fails before this check.
		if (oa == null) {
			log.error("Given null ObjectActuation");
			return "";
		}
		
		String initialTable = oa.getTableName();
		
		if ((initialTable == null) || (initialTable.length() == 0)) {
			log.error("Missing initial object table name for object actuation " + oa.toString());
			return "";
		}
		
		if (downChainData == null) {
			downChainData = new HashMap();
		}

		SqlWhereClauses wc = new SqlWhereClauses(" AND\n");
		SqlWhereClauses joinConditions = new SqlWhereClauses(" AND\n");
		// Fills the tables field as well as both clause lists. The first table found becomes the
		// head of the FROM list.
		parseActuation(oa, wc, joinConditions, null, "", "", 0);

		//add the down chain joins if necessary
		StringBuffer tableNames = new StringBuffer();
		SqlTable table = null;
		int i, size = tables.size();
		for (i = 0; i < size; i++) {
			table = (SqlTable) tables.get(i);
			// When the first table joins down chain, every collected foreign key table is dropped,
			// so only tables found while parsing appear in FROM.
			if (i == 0 && table.isDownChainJoin())
				downChainData.clear();
			// A parsed table with the same interpretation path replaces the collected one, which
			// keeps a table from being listed twice in FROM.
			downChainData.remove(table.getInterpretationPath()); //see the comment above getDownChainSqlInfo
			tableNames.append(table.getFullTableName());
			if (i < (size - 1)) {//only add on all the intermediate tables
				tableNames.append(", ");
			}
		}
		// Collected tables that are still left are appended after the parsed ones and added to
		// tables, so getTables() also reports them.
		for (Iterator it = downChainData.keySet().iterator(); it.hasNext();) {
			tableNames.append(", ");
			table = (SqlTable) downChainData.get(it.next());
			tableNames.append(table.getFullTableName());
			tables.add(table);
		}
		buf.append(SELECT);
		buf.append(STAR);
		buf.append(FROM);
		buf.append(tableNames);
		
		//make sure all foreign key tables are added to the where clause
		if (tables.size() > 0) {
			addForeignKeyTables((SqlTable) tables.get(0), downChainData, joinConditions);
		}
		// Join conditions come first and the user's conditions follow, all joined by AND. WHERE is
		// written only when the whole list is non-empty.
		joinConditions.addWhereClause(wc);
		if (joinConditions.size() > 0) {
			buf.append(WHERE);
			buf.append(joinConditions);
		}
		return(buf.toString());
	}
	
	/**
	 * Links every collected foreign key table to upChainTable, which is always the first table in
	 * FROM. When there are several, each one gets its own equality condition.
	 */
	private void addForeignKeyTables(final SqlTable upChainTable, HashMap foreignKeyTables, SqlWhereClauses join) {
		if (upChainTable == null)
			return;

		for (Iterator it = foreignKeyTables.keySet().iterator(); it.hasNext();) {
			SqlTable table = (SqlTable) foreignKeyTables.get(it.next());
			String joinColumn = table.getJoiningColumn();
			if (joinColumn == null || joinColumn.length() == 0) {
				log.warn("Got foreign key table without a joining column");
				// The table name stands in for a missing joining column, so a condition is still
				// written rather than skipped.
				joinColumn = table.getTableName();
			}
			
			//a down chain join links the up chain table's primary key to the down chain column
			if (upChainTable.isDownChainJoin()) {
				join.addWhereClause(new SqlWhereClause(upChainTable.getPrimaryKey(),
						table.getFullColumnName(upChainTable.getDownChainColumn()),
						1, false, upChainTable.getAlias(), SqlTable.getQuoteSQL()));
			} else {
				join.addWhereClause(new SqlWhereClause(joinColumn, table.getFullColumnName(table.getPrimaryKey()),
					1, false, upChainTable.getAlias(), SqlTable.getQuoteSQL()));				
			}
		}
	}

	/**
	 * Adds the where clauses and join conditions for the given actuation and its children.
	 */
	private void parseActuation(EntityActuation oa, SqlWhereClauses wc, SqlWhereClauses joinConditions,
			SqlTable lastSqlTable, String lastColumnName, String actuationPath, int parentOperator ) {
		
		List entityActuations = oa.getEntityActuations();
		
		// Each branch of an ambiguous or OR actuation is parsed with the same parent table, column
		// and path, and the results are joined with OR. Join conditions from every branch still go
		// into the shared AND list.
		if (oa.isAmbiguous() || oa.isOR()) {
			SqlWhereClauses temp = new SqlWhereClauses(" OR ");
			int oaSize = entityActuations.size();
			for (int i = 0; i < oaSize; i++) {
				parseActuation((EntityActuation) entityActuations.get(i), temp, joinConditions,
						lastSqlTable, lastColumnName, actuationPath, parentOperator);
			}
			wc.addWhereClause(temp);
			return;
		}
		
		if (oa.getTag() != null && oa.getTag().length() > 0) {
			actuationPath += " " + StringUtil.capitalizeFirstLetter(oa.getTag());
		}

		if (!(oa instanceof ObjectActuation)) {
			lastColumnName = oa.getColumnName();
		} else {
			ObjectActuation objAct = (ObjectActuation) oa;
			if (objAct.getTableName() == null || objAct.getTableName().length() <= 0) {
				// An object actuation without a table name acts like a plain column and does not
				// start a new table.
				lastColumnName = oa.getColumnName();
			} else {
				SqlTable thisTable = new SqlTable(objAct.getTableName(), objAct.getPrimaryKey(),
						getTableAliasNumber());
				thisTable.setInterpretationPath(actuationPath);
				thisTable.setCreatingObjectActuation(objAct);
				tables.add(thisTable);
				if (lastSqlTable != null) {
					String ownColumnName = objAct.getColumnName();
					// The column remembered from the parent takes priority. The actuation's own
					// column name is used only when nothing was remembered.
					String joinColumn = lastColumnName.length() == 0 ? ownColumnName : lastColumnName;
					if (lastSqlTable.isDownChainJoin()) {
						joinConditions.addWhereClause(new SqlWhereClause(lastSqlTable.getPrimaryKey(),
								thisTable.getFullColumnName(lastSqlTable.getDownChainColumn()),
								1, false, lastSqlTable.getAlias(), SqlTable.getQuoteSQL()));
					} else {
						joinConditions.addWhereClause(new SqlWhereClause(joinColumn,
								thisTable.getFullColumnName(thisTable.getPrimaryKey()),
								1, false, lastSqlTable.getAlias(), SqlTable.getQuoteSQL()));
					}
					// Once a join has used the remembered column, it is cleared so that deeper
					// tables do not join on it again.
					lastColumnName = "";
				}
				thisTable.setDownChainJoin(objAct.getDownChainJoin());
				if (objAct.getDownChainJoin()) {
					thisTable.setDownChainColumn(objAct.getDownChainColumn());
				}
				lastSqlTable = thisTable;
			}
		}
		
		// An actuation that yields its own clause ends the recursion here, and its children are
		// not parsed.
		SqlClause clause = oa.getSqlClause(lastSqlTable, parentOperator);
		if (clause != null) {
			wc.addWhereClause(clause);
			return;
		}

		// Children are combined with AND, using the operator derived from the parent's operator.
		int currentOperator = oa.getNewOperator(parentOperator);
		SqlWhereClauses temp = new SqlWhereClauses(" AND\n");
		int size = entityActuations.size();
		for (int i = 0; i < size; i++) {
			parseActuation((EntityActuation) entityActuations.get(i), temp, joinConditions,
					lastSqlTable, lastColumnName, actuationPath, currentOperator);
		}
		wc.addWhereClause(temp);
	}
	
	/*
	 * NOTE: In the case of many table references to one prospective parent
	 * table, we only use the last table as matching. This is accomplished
	 * by passing a Map to this method; keys are interpretation paths, and values
	 * are SqlTable objects, so a later table with the same path replaces an
	 * earlier one.
	 */
	private HashMap getDownChainSqlInfo(Agent requestingAgent, String entityName) {
		HashMap sqlTables = new HashMap(); //keys are interpretation paths, values are SqlTables
		List invokedAgents = new ArrayList(); //Agents visited during the search
		
		if (requestingAgent == null || agentNetwork == null)
			return sqlTables;

		if (entityName == null)
			entityName = "";

		getDownChainSqlInfo(requestingAgent, invokedAgents, sqlTables, "", entityName);
		return sqlTables;
	}

	/**
	 * Collects the foreign key tables of the agents down chain of the given agent.
	 *
	 * @param requestingAgent agent whose down chain agents are searched
	 * @param invokedAgents agents visited so far
	 * @param sqlTables HashMap where keys are interpretation paths, and values are SqlTables
	 * @param lastSqlColumn name of the column found up chain, or empty string
	 * @param interpPath interpretation path so far
	 */
	private void getDownChainSqlInfo(Agent requestingAgent, List invokedAgents, HashMap sqlTables, 
			String lastSqlColumn, String interpPath) {
		
		Vector downChainAgents = ComponentNetworkAgent.getDownChainInterpMessageListeners(requestingAgent);
		
		if (downChainAgents.size() == 0) {
			return;
		}
		
		for (int i = 0; i < downChainAgents.size(); i++) {
			Agent downChainAgent = (Agent) downChainAgents.elementAt(i);
			// Agents are recorded but never checked, so an agent reachable by two routes is
			// visited twice.
			invokedAgents.add(downChainAgent);
			String thisInterpPath = interpPath;
			Object tag;

			String thisColumnName = "";
			
			if (downChainAgent instanceof StandardAgent) {
				StandardAgent stdAgent = (StandardAgent) downChainAgent;
				tag = stdAgent.getPropertyValue("Tag");
				if (tag != null && tag.toString().length() > 0) {
					// A tag becomes the column name only when no column has been inherited from up
					// chain.
					if (lastSqlColumn.length() == 0) {
						thisColumnName = tag.toString();
					}
					String templateName = (String) stdAgent.getPropertyValue("TemplateName");
					// The tag is added to the path unless the agent uses a component template and
					// AutoApplyXmlTags is not "true", which keeps paths in line with the tags
					// applied during parsing.
					if (templateName == null || !(templateName.toLowerCase().endsWith("component.template")) ||
							 stdAgent.getPropertyValue("AutoApplyXmlTags").toString().equals(Boolean.TRUE.toString()))
						thisInterpPath += " " + StringUtil.capitalizeFirstLetter(tag.toString());
				}
			}
			
			if (downChainAgent instanceof TemplatizedAgent) {
				TemplatizedAgent templatizedAgent = (TemplatizedAgent) downChainAgent;
				//this will be thisColumnName
				StringTemplateProperty columnProperty = (StringTemplateProperty) templatizedAgent.getTemplateProperty("columnName");
				if (columnProperty != null && columnProperty.getValue() != null && columnProperty.getValue().length() > 0) {
					thisColumnName = columnProperty.getValue();
				}
				//see if we have a table
				tag = templatizedAgent.getPropertyValue(XmlActuation.OBJECT_TYPE_ATTRIBUTE.getName());
				if (tag != null && tag.equals(XmlActuation.OBJECT_TYPE_ATTRIBUTE.getValue())) {
					StringTemplateProperty foreignTableName = (StringTemplateProperty) templatizedAgent.getTemplateProperty("tableName");
					StringTemplateProperty primaryKey = (StringTemplateProperty) templatizedAgent.getTemplateProperty("primaryKey");
					String tab = null, pk = null;

					if (foreignTableName != null)
						tab = foreignTableName.getValue();
					if (primaryKey != null)
						pk = primaryKey.getValue();
					// An agent with both a table name and a primary key becomes a foreign key
					// table. Its own down chain is not searched any further.
					if (tab != null && pk != null && tab.length() > 0 && pk.length() > 0) {
						String joinColumnName = lastSqlColumn;
						if (joinColumnName.length() == 0)
							joinColumnName = thisColumnName;
						SqlTable foreignTable = new SqlTable(tab, pk, getTableAliasNumber());
						foreignTable.setInterpretationPath(thisInterpPath);
						foreignTable.setJoiningColumn(joinColumnName);
						// A later table with the same path overwrites an earlier one.
						sqlTables.put(foreignTable.getInterpretationPath(), foreignTable);
						continue; //keep collecting the remaining down chain tables
					}
					
					//else, fall through the below recursion
				}				
			}
			
			// An agent with no column of its own passes the inherited column down to its children.
			if (thisColumnName.length() == 0) {
				thisColumnName = lastSqlColumn;
			}
			getDownChainSqlInfo(downChainAgent, invokedAgents, sqlTables, thisColumnName, thisInterpPath);
		}
	}

	/**
	 * @return a <code>List</code> of <code>SqlTable<code>s corresponding
	 * to the the <code>booleanVersion</code> <code>ObjectActuation</code>
	 * argument passed into the <code>getFindSql(ObjectActuation oa)</code>
	 * method
	 */
	public List getTables() {
		// The copy keeps callers from changing the internal list. It is null until getFindSql has
		// run.
		return new ArrayList(tables);
	}

	private String getTableAliasNumber() {
		return Integer.toString(aliasNumber++);
	}
	
	public void setAllowReset(boolean allowReset) {
		this.allowReset = allowReset;
	}
	
	private void resetTableAliasNumber() {
		if (allowReset)
			aliasNumber = 1;
	}
}
