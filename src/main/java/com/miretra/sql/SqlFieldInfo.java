package com.miretra.sql;

import com.miretra.core.nlp.text.action.FieldInfo;

/**
 *
 * This class is meant to represent a SQL column (field) and all
 * its known metadata for the purposes of enabling interpretation
 * and alterable interpretations.
 *
 */
public class SqlFieldInfo extends FieldInfo{
	
	/**
	 * Put in front of field names that belong to a web form.
	 */
	public static final String FORM_PREFIX = "FormField:";
	
	/**
	 * It is assumed that the given
	 * argument is just specifying the field name;
	 * this method call will simply add some
	 * extra information to signify that this field
	 * is associated specifically with a web form.
	 */
	public static String addformPrefix(String name) {
		// A null name gives just the bare prefix.
		if (name == null)
			name = "";
		return FORM_PREFIX + name;
	}

	public SqlFieldInfo(String name, String englishName, String text, 
			String datatype, boolean foreignKey, int maxLength, boolean nullable) {
		super(name, englishName, text, datatype, foreignKey, maxLength, nullable);
	}
}
