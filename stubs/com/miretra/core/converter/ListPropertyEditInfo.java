// Stand-in for the host platform's editor description of a list property.
package com.miretra.core.converter;

public class ListPropertyEditInfo extends PropertyEditInfo {
	protected PropertyEditInfo elementInfo;

	public ListPropertyEditInfo(boolean editable, PropertyAccessInfo accessInfo, PropertyEditInfo elementInfo) {
		super(editable, accessInfo);
		this.elementInfo = elementInfo;
	}
}
