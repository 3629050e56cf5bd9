// Stand-in for the host platform's property introspection.
package com.miretra.core.converter;

public class ObjectIntrospector {
	public static PropertyAccessInfo getClassPropertyAccessInfo(Class type, String propertyName) {
		return new PropertyAccessInfo(propertyName, type);
	}
}
