// Stand-in for the host platform's results of one object: the executed SQL, the fields and the records.
package com.miretra.core.nlp.text.action;

import java.util.List;
import java.util.Vector;

public class ObjectResultsActuation extends XmlActuation {
	protected ObjectActuation objectActuation;
	protected Vector executionActuations = new Vector();
	protected FieldInfo[] fieldInfo;
	protected Vector records = new Vector();
	protected String maximumRecordMsg;

	/** @param objectActuation the object these results were found for; its tag is printed as "object" */
	public ObjectResultsActuation(ObjectActuation objectActuation) {
		super("objectResults");
		this.objectActuation = objectActuation;
		if (objectActuation != null && objectActuation.getTag() != null)
			setAttribute("object", objectActuation.getTag());
	}

	/** @param execution what was executed, e.g. the SQL statement */
	public void addExecutionActuation(XmlActuation execution) {
		executionActuations.add(execution);
	}

	/** @param fieldInfo the fields, in display order */
	public void setFieldInfo(FieldInfo[] fieldInfo) {
		this.fieldInfo = fieldInfo;
	}

	/** @param record the values of one row, in display order */
	public void addRecord(List record) {
		records.add(record);
	}

	/** @param msg told when there were more records than were kept */
	public void setMaximumRecordMsg(String msg) {
		maximumRecordMsg = msg;
	}

	/** Prints the executions, the fields in the given order, each record, then the message. */
	@Override
	protected void appendChildren(StringBuffer buf) {
		for (int i = 0; i < executionActuations.size(); i++)
			buf.append(executionActuations.get(i));
		if (fieldInfo != null) {
			for (int i = 0; i < fieldInfo.length; i++)
				buf.append(fieldInfo[i]);
		}
		for (int i = 0; i < records.size(); i++) {
			List record = (List) records.get(i);
			buf.append("<record>");
			for (int j = 0; j < record.size(); j++)
				buf.append("<value>").append(escape(String.valueOf(record.get(j)))).append("</value>");
			buf.append("</record>");
		}
		if (maximumRecordMsg != null)
			buf.append("<maximumRecordMsg>").append(escape(maximumRecordMsg)).append("</maximumRecordMsg>");
	}
}
