package com.miretra.sql;

import com.miretra.utils.log.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * 
 * Stores meta data for an sql table.  Meta data comes from
 * the <Table>...</Table> xml.
 * 
 */
public class SqlTableMetaData {

    protected final static LogManager log = new LogManager(SqlTableMetaData.class);
    
    /** 
     * The default value for the name of the sql table.
     */
    public static final String UNDEFINED = "undefined";
    
    /**
     * Default value for the primary key of the 
     * sql table.
     */
    public static final String DEFAULT_PRIMARY_KEY = "ID";
    
    /**
     * The name of the xml that holds the table info for
     * a particular sql table meta data object.
     */
    public static final String TABLE = "Table";
    
    public static final String NAME_ATT = "name";
    
    public static final String AGENT_ATT = "agent";
    
    public static final String TAG_ATT = "tag";
    
    public static final String PRIMARY_KEY_ATT = "primaryKey";
    
    /**
     * The name of the table, for
     * example, "Login".
     */
    private String  name       =  UNDEFINED;
    
    /**
     * The name of the agent that this table
     * is for, for example, "Salesforce".
     */
    private String  agent      = "";
    
    /**
     * The grouping that the table is in, for
     * example, "Reports".
     */
    private String  tag        = UNDEFINED;
    
    /**
     * The name of the primary key of the sql table,
     * for example, "OID_ID".
     */
    private String primaryKey = DEFAULT_PRIMARY_KEY;
    
    /**
     * The List of of XML attributes of the Table.
     */
    private List 	      attributes       = new ArrayList();
    
    /**
     * The Map of the column meta data, keyed on path.
     */
    private Map    		columnsMap       = new TreeMap();
    
    /**
     * The List of column meta data.
     */
    private List    	columns          = new ArrayList();
    
    /**
     * The Map of the meta data for the tables which are joined to
     * this table category (e.g. order), keyed on path.
     */
    private Map    joinMetaData     = new TreeMap();
    
    static public SqlTableMetaData toTable(Element e) {
        // A null element gives null rather than an empty table, so callers can pass an optional
        // child straight through.
        if (e == null) return null;
        return new SqlTableMetaData(e);
    }
    
    static public Element toElement(SqlTableMetaData smd) {
        Element e = new Element(TABLE);
        // Copies of the attributes are taken over, so a table built from XML writes back its
        // original attributes, while a table built from the UI writes the four name, agent, tag
        // and primaryKey attributes.
        for (int i = 0; i < smd.attributes.size(); i++)
            e.setAttribute((Attribute) ((Attribute) smd.attributes.get(i)).clone());
        // Column and join children are added only when present, so an empty table becomes a bare
        // Table element with just its attributes.
        if (smd.getColumns().size() > 0)
            e.addContent(SqlColumnMetaData.toElements(smd.getColumns()));
        if (smd.getJoinMetaData().size() > 0) {
            List l = new ArrayList(smd.getJoinMetaData().values());
            e.addContent(SqlJoinMetaData.toElements(l));
        }
        return e;
    }
    
    /**
     * Creator. Called when parsing the xml.
     * @param tabEle  DOM element <Table>
     */
    public SqlTableMetaData(Element tabEle) {
        // The live attribute list of the element is kept, not a copy, so toElement and
        // getAttribute read exactly what the XML held, including attributes with no matching
        // field.
        attributes = tabEle.getAttributes();
        
        // get attributes
        String n  =  tabEle.getAttributeValue(NAME_ATT);
        String a  =  tabEle.getAttributeValue(AGENT_ATT);
        String t  =  tabEle.getAttributeValue(TAG_ATT);
        String pk =  tabEle.getAttributeValue(PRIMARY_KEY_ATT);
        // A missing primaryKey attribute keeps DEFAULT_PRIMARY_KEY; this message prints "null"
        // as the table name when the name attribute is missing too.
        if (pk == null) {
            log.info("No primary key defined for table " + n + 
                    " - using default primary key: " + DEFAULT_PRIMARY_KEY);
        } else 
            primaryKey = pk;
        
        // load data from attributes
        if (n != null) name = n;
        if (a != null) agent = a;
        if (t != null) tag = t;
        
        // Read Column(s) from XML
        List colList = tabEle.getChildren("Column");
        // Columns are added in document order, which is the order getColumns and toElement keep.
        for (int i = 0; i < colList.size(); i++) {
            addColumn(SqlColumnMetaData.toColumn((Element)colList.get(i)));
        }
        
        // Read any joined tables
        List joinList = tabEle.getChildren("JoinedTable");
        for (int i = 0; i < joinList.size(); i++) {
            addJoinedTable(SqlJoinMetaData.toJoin((Element)joinList.get(i)));
        }
    }
    
    /**
     * Creator.  Called when building from the UI.
     *
     * @param tableName      <code>String</code> the name of the table
     * @param tableAgent     <code>String</code> the agent that has this table
     * @param tableTag       <code>String</code> the category of the table
     * @param tablePrimKey   <code>String</code> the name of the primary key 
     *  of the sql table
     */
    public SqlTableMetaData(String    tableName, 
                            String    tableAgent, 
                            String    tableTag, 
                            String    tablePrimKey) {
        
        // Null arguments keep the field defaults, so the attributes built below never carry a null
        // value.
        if (tableName != null) name = tableName;
        if (tableAgent != null) agent = tableAgent;
        if (tableTag != null) tag = tableTag;
        if (tablePrimKey != null) primaryKey = tablePrimKey;
        
        // set xml attributes
        attributes.add(new Attribute(NAME_ATT,  name));
        attributes.add(new Attribute(AGENT_ATT,  agent));
        attributes.add(new Attribute(TAG_ATT,  tag));
        attributes.add(new Attribute(PRIMARY_KEY_ATT,  primaryKey));
    }
    
    /**
     * Get the name of this table.
     * @return  <code>String</code> the table name.
     */
    public String getName() { return name; }
    
    /**
     * Get the name of the primary key for this table.
     * @return  <code>String</code> the name of the primary key.
     */
    public String getPrimaryKey() { return primaryKey; }
    
    /**
     * Get the agent of this table.
     * @return  <code>String</code> the agent.
     */
    public String getAgent() { return agent; }
    
    /**
     * Get the tag of this table.
     * @return  <code>String</code> the tag.
     */
    public String getTag() { return tag; }
    
    /**
     * Get the list of columns of the table.
     * @return  <code>List</code> of SqlColumnMetaData objects.
     */
    public List getColumns() { return columns; }
    
    /**
     * Add a column to the table meta data.
     * @param col  <code>SqlColumnMetaData</code> the column
     *     meta data.
     */
    public void addColumn(SqlColumnMetaData col) {
        // A column whose path repeats replaces the earlier one in the map but both stay in the
        // list, so lookups by path see the last one while toElement writes both.
        columnsMap.put(col.getPath(), col);
        columns.add(col);
    }
    
    /**
     * Get the columns associated with the given path.
     * @param path  <code>String</code> the path of the desired column(s).
     * @return  <code>String[]</code> the columns of the table associated with
     *    the given path.
     */
    public String[] getColumnNames(String path) {
        // Both a null path and a path with no column give null, so callers must check before using
        // the array.
        if (path == null) return null;
        SqlColumnMetaData scmd = (SqlColumnMetaData)columnsMap.get(path);
        if (scmd == null) return null;
        return scmd.getColumnNames();
    }
    
    /**
     * Whether the data in the given path column should be set
     * between quotes or not.
     * @param path <code>String</code> the path to the desired column(s).
     * @return  <code>boolean</code> whether or not the data in the given path
     *     column should be set between quotes or not.
     */
    public boolean useQuotes(String path) {
        // An unknown or null path gives false, meaning the value is written without quotes.
        if (path == null) return false;
        SqlColumnMetaData scmd = (SqlColumnMetaData)columnsMap.get(path);
        if (scmd == null) return false;
        return scmd.useQuotes();
    }
    
    /**
     * Add a joined table to the table meta data.
     * @param join <code>SqlJoinMetaData</code> the joined table meta data,
     *     keyed on its path.
     */
    public void addJoinedTable(SqlJoinMetaData join) {
        // A later join with the same path replaces the earlier one in the map, so only the last is
        // kept and written out.
        joinMetaData.put(join.getPath(), join);
    }
    
    /**
     * Get the meta data for a particular joined table of the table
     * meta data.
     * @param path  <code>String</code> the path of the joined table
     * @return  <code>SqlJoinMetaData</code>
     */
    public SqlJoinMetaData getJoinMetaData(String path) {
        return (SqlJoinMetaData)joinMetaData.get(path);
    }
    
    /**
     * Get the meta data for all the joined tables of this table.
     * @return <code>Map</code> of <code>SqlJoinMetaData</code>
     */
    public Map getJoinMetaData() {
        // A fresh TreeMap is returned, so callers cannot add or remove joins through it; the
        // SqlJoinMetaData values themselves are shared.
        return new TreeMap(joinMetaData);
    }
    
    /**
     * Convenience method to get the value of any attributes associated
     * with the table.
     * @param name  <code>String</code> the name of the attribute.
     * @return  <code>String</code> the value of the attribute, or null if not found.
     */
    public String getAttribute(String name) {
        Attribute a;
        for (int i = 0; i < attributes.size(); i++) {
            a = (Attribute)attributes.get(i);
            // Names match without regard to case, and the first match in list order wins, so
            // "NAME" finds the "name" attribute.
            if (a.getName().equalsIgnoreCase(name)) return a.getValue();
        }
        
        return null;
    }
    
    /**
     * Get the complete list of xml attributes for this table.
     * @return  <code>List</code>
     */
    public List getAttributes() { return attributes; }
    
    /**
     * String version of the table meta data.
     * @return  <code>String</code>
     */
    public String toString() {
        return name + ": " + agent + ", " + tag;
    }
    
	/**
	 * Only name, agent and tag are compared; two tables that differ only in primary key, columns
	 * or joins are equal. hashCode uses the same three.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SqlTableMetaData)) {
			return false;
		}
		
		SqlTableMetaData smd = (SqlTableMetaData) obj;
		
		if (name == null ? smd.name != null : !name.equals(smd.name))
			return false;
		if (agent == null ? smd.agent != null : !agent.equals(smd.agent))
			return false;
		if (tag == null ? smd.tag != null : !tag.equals(smd.tag))
			return false;

		
		return true;
	}

	public int hashCode() {
		return Objects.hash(name, agent, tag);
	}
}
