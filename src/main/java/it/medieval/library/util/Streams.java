/*
 * One static helper that tests an input stream against a type; a null stream, or one of another
 * type, yields null.
 */
package it.medieval.library.util;

import java.io.InputStream;

public final class Streams {

	/**
	 * Returns the stream itself when it is of the given type, otherwise null. An archive reader's
	 * entry stream carries its own stored data, so no wrapper has to be looked through.
	 */
	public static final Object unwrap(InputStream in, Class<?> type) {
		return type.isInstance(in)? in: null;
	}

}
