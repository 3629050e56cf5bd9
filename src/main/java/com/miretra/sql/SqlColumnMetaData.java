/*
 * Holds the metadata of one table column, read from a "Column" XML element or given directly, and
 * writes lists of such columns back out as elements. Both constructors split the name on commas
 * into separate column names and keep an attribute list that getAttribute searches by name,
 * ignoring case. The path names the field the column maps to, and getFieldName gives its last
 * segment.
 */
package com.miretra.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Metadata of a table column: its name (possibly several comma separated column names),
 * datatype, quoting flag, path and further attributes.
 */
public class SqlColumnMetaData {
       
    public static final String COLUMN = "Column";
    public static final String NAME_ATT = "name";
    public static final String PATH_ATT = "path";     
    public static final String USE_QUOTES_ATT = "useQuotes"; 
    public static final String ORDERED_ATT = "ordered";
    public static final String DATA_TYPE_ATT = "datatype";    
    public static final String STRING_DATA_TYPE = "STRING";
    public static final String DATE_TIME_DATA_TYPE = "DATETIME";    
    public static final String INTEGER_DATA_TYPE = "INTEGER";
    public static final String COLUMN_NAME_SEPERATOR = ",";
    public static final String UNDEFINED = "undefined";
    public static final String ID = "ID";
            
 


    private String columnName = UNDEFINED;
    private String[] columnNames = new String[0];
        
    //better thought of as default datatype
    private String datatype = STRING_DATA_TYPE;

    private boolean useQuotes = true;
    

    //Path of the field this column maps to; defaults to the column name.
    private String path = UNDEFINED;

    //Ancillary attributes
    private List attributes = new ArrayList();
    
    public SqlColumnMetaData(Element column) {
        
        // The element's own attribute list is kept, so getAttribute also finds attributes beyond
        // the four read below.
        attributes = column.getAttributes();                    
        String nameValue = column.getAttributeValue(NAME_ATT, UNDEFINED);
        String datatypeAttributeValue = column.getAttributeValue(DATA_TYPE_ATT);
        String useQuotesAttribute = column.getAttributeValue(USE_QUOTES_ATT, Boolean.TRUE.toString());
		// Only a value equal to "true" ignoring case gives true, so "yes" or "1" turn quoting off;
		// an absent attribute keeps quoting on.
		boolean useQuotesValue = useQuotesAttribute.toLowerCase().equals(Boolean.TRUE.toString());
				
        // Without a path attribute the path is the name value, e.g. name "ORDER_ID" gives path
        // "ORDER_ID".
        String pathValue = column.getAttributeValue(PATH_ATT, nameValue);
        

        if (nameValue != null) {
            this.columnName = nameValue;
            // Tokens are not trimmed: "A, B" yields "A" and " B", and an empty name yields no
            // column names.
            StringTokenizer colNameMaker = new StringTokenizer(nameValue, COLUMN_NAME_SEPERATOR);
            this.columnNames = new String[colNameMaker.countTokens()];
            for (int ii=0; ii<this.columnNames.length; ii++) {
                this.columnNames[ii] = colNameMaker.nextToken();
            }            
        }
                
        if (pathValue != null) {
			this.path = pathValue;
		}


        if (datatypeAttributeValue != null) {
            this.datatype = datatypeAttributeValue;
        }    
        this.useQuotes = useQuotesValue;		
    }

    /**
     * Builds column metadata from explicit values.
     * @param columnName
     * @param dataType
     * @param useQuotes
     * @param xsdpath
     */
    public SqlColumnMetaData(String columnName, String dataType, boolean useQuotes, String xsdpath) {
        
        if (columnName != null) {
            this.columnName = columnName;
            StringTokenizer colNameMaker = new StringTokenizer(columnName, COLUMN_NAME_SEPERATOR);
            this.columnNames = new String[colNameMaker.countTokens()];
            for (int ii=0; ii<this.columnNames.length; ii++) {
                this.columnNames[ii] = colNameMaker.nextToken();
            }            
        }
                
        // Unlike the element constructor, a null path leaves "undefined" rather than the column
        // name.
        if (xsdpath != null) {
			this.path = xsdpath;
		}

        if (dataType != null) {
            this.datatype = dataType;
        }    
        this.useQuotes = useQuotes;
        
        //add, in this order
        attributes.add(new Attribute(NAME_ATT, this.columnName));
        // This order matters to getAttribute, which returns the first attribute whose name
        // matches.
        attributes.add(new Attribute(DATA_TYPE_ATT, this.datatype));
	    attributes.add(new Attribute(USE_QUOTES_ATT, new Boolean(this.useQuotes).toString()));
	    attributes.add(new Attribute(PATH_ATT, this.path));
    }
	
	public static SqlColumnMetaData toColumn(Element column) {                        
        if (column == null) {
            return null;
        }        
		return new SqlColumnMetaData(column);
    }
	
	/**
	 * Each list entry must be a SqlColumnMetaData, or the cast throws. Only name, datatype,
	 * useQuotes and path are written, so other attributes read from an element are not carried
	 * over.
	 */
	public static List toElements(List columns) {
        List cols = new ArrayList();
         
         for (int i=0; i< columns.size(); i++) { 
             SqlColumnMetaData metaData = (SqlColumnMetaData) columns.get(i);             
             Element col = new Element(COLUMN);
             col.setAttribute(NAME_ATT, metaData.getColumnName());
             col.setAttribute(DATA_TYPE_ATT, metaData.getDatatype());
             col.setAttribute(USE_QUOTES_ATT, Boolean.toString(metaData.useQuotes()));
             col.setAttribute(PATH_ATT, metaData.getPath());			 
             cols.add(col);
         }
        return cols;  
       
    } 

  

    /*
     * May contain one or more column names
     * in the format [column]+(, [column])*
     */
    public String getColumnName() {
        return this.columnName;
    }
    /*
     * Split into componemt columnnames
     */    
    public String[] getColumnNames(){
        return this.columnNames;
    }

	public String getPath() {
		return this.path;
	}
    
    public String getFieldName() {
        
        if (this.path == null || this.path.length() == 0) {
            return "";
        }
        
        // For "Order/Item/Price" the last slash is at 10 and "Price" is returned; a path with no
        // slash is returned whole.
        int lastSlash = this.path.lastIndexOf("/");
        if (lastSlash == -1) {
            return this.path;
        }
        // A trailing slash, as in "Order/Item/", leaves no segment, so the whole path is returned.
        if (lastSlash + 1 >= this.path.length()) {
            return this.path;
        }
        return this.path.substring(lastSlash+1);
    
    }
	
	public String getDatatype() {
		return this.datatype;		
	}
	
	public boolean useQuotes() {
		return this.useQuotes;		
	}
		
    public String getAttribute(String key) {
        for (int ii=0; ii < this.attributes.size(); ii++) {
            Attribute att = (Attribute) attributes.get(ii);
            if (att.getName().equalsIgnoreCase(key)) {
                return att.getValue();
            }
        }
        return null;
    }

    public List getAttributes() {
        return this.attributes;
    }
	 
	/**
	 * Two columns are equal when name, datatype and path match; the quoting flag and the attribute
	 * list are not compared.
	 */
	public boolean equals(Object obj) {
		
		if (!(obj instanceof SqlColumnMetaData)) {
			return false;
		}
		
		SqlColumnMetaData other = (SqlColumnMetaData) obj;
		
		if (this.columnName == null ? other.columnName != null : !this.columnName.equals(other.columnName)) {
			return false;
		} else if (this.datatype == null ? other.datatype != null : !this.datatype.equals(other.datatype)) {
			return false;
		} else if (this.path == null ? other.path != null : !this.path.equals(other.path)) {
			return false;
		}
		return true;
	

	}
	
	public String toString() {
		// Prints, for example, "ID (INTEGER) Order/ID".
		return this.columnName + " (" + this.datatype + ") " + this.path;
	
	}
    
    

  
}
