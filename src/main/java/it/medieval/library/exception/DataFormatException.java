/*
 * Extends IOException, so archive methods report bad data through their existing throws clauses.
 */
package it.medieval.library.exception;

import java.io.IOException;

/**
 * Corrupt or unsupported archive data, or an entry name the archive does not hold.
 */
public class DataFormatException extends IOException {

	public DataFormatException(String message) {
		super(message);
	}

}
