/*
 * Carries only a message; readers throw it in place of DataFormatException so callers can single
 * out password failures by type.
 */
package it.medieval.library.exception;

import java.io.IOException;

/**
 * An encrypted entry was opened with a missing or wrong password. An IOException, so that an entry
 * stream can still throw it when the check only fails at the end of the data.
 */
public class WrongPasswordException extends IOException {

	public WrongPasswordException(String message) {
		super(message);
	}

}
