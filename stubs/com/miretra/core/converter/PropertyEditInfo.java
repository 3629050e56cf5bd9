// Stand-in for the host platform's property editor description.
package com.miretra.core.converter;

public class PropertyEditInfo {
	protected boolean editable;
	protected PropertyAccessInfo accessInfo;
	protected String editorClassName;

	public PropertyEditInfo(boolean editable, PropertyAccessInfo accessInfo) {
		this.editable = editable;
		this.accessInfo = accessInfo;
	}

	public static PropertyEditInfo generateDefaultEditInfo(Object object, String propertyName) {
		return new PropertyEditInfo(true, ObjectIntrospector.getClassPropertyAccessInfo(object.getClass(), propertyName));
	}

	public void setEditorClassName(String editorClassName) {
		this.editorClassName = editorClassName;
	}
}
