// Stand-in for the host platform's data source failure.
package com.miretra.exceptions;

public class DataSourceException extends Exception {
	public DataSourceException(String message) {
		super(message);
	}
}
