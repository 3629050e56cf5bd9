// Stand-in for the host platform's role of an object whose properties can be edited.
package com.miretra.core.converter;

public interface ObjectPropertiesInterface {
}
