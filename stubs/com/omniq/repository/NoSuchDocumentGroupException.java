// Stand-in for the search Hub's missing-group error: an in-process replacement, no network.
package com.omniq.repository;

/** Thrown when a document group id names no group. */
public class NoSuchDocumentGroupException extends Exception {
	public NoSuchDocumentGroupException(String message) {
		super(message);
	}
}
