package com.pelnenor.lang;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Turns native result codes into exceptions. A result of zero or more is success; a negative
 * result is an error code.
 */
public final class NResult {

	public static final int OK = 0;
	public static final int FAILED = -1;
	public static final int ARGUMENT = -2;
	public static final int ARGUMENT_NULL = -3;
	public static final int OUT_OF_RANGE = -4;
	public static final int INVALID_OPERATION = -5;
	public static final int NOT_SUPPORTED = -6;
	public static final int OUT_OF_MEMORY = -7;
	public static final int IO = -8;
	public static final int FILE_NOT_FOUND = -9;

	/**
	 * Throws the exception mapped to an error code, an I/O error wrapped in
	 * {@link UncheckedIOException}.
	 * @param result Native result.
	 * @return The result when it is not an error.
	 */
	public static int check(int result) {
		if (result >= 0) {
			return result;
		}
		String message = message(result);
		switch (result) {
		case ARGUMENT:
			throw new IllegalArgumentException(message);
		case ARGUMENT_NULL:
			throw new NullPointerException(message);
		case OUT_OF_RANGE:
			throw new IndexOutOfBoundsException(message);
		case INVALID_OPERATION:
			throw new IllegalStateException(message);
		case NOT_SUPPORTED:
			throw new UnsupportedOperationException(message);
		case OUT_OF_MEMORY:
			throw new OutOfMemoryError(message);
		case IO:
		case FILE_NOT_FOUND:
			try {
				checkIO(result);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		default:
			throw new RuntimeException(message);
		}
	}

	/**
	 * Throws for every error code but the I/O ones, which are returned for {@link #checkIO(int)}.
	 * @param result Native result.
	 * @return The result.
	 */
	public static int checkUnchecked(int result) {
		return result == IO || result == FILE_NOT_FOUND ? result : checkAll(result);
	}

	/**
	 * Throws the I/O error codes and returns the others.
	 * @param result Native result.
	 * @return The result.
	 * @throws IOException For {@link #IO}; {@link FileNotFoundException} for
	 *         {@link #FILE_NOT_FOUND}.
	 */
	public static int checkIO(int result) throws IOException {
		if (result == FILE_NOT_FOUND) {
			throw new FileNotFoundException(message(result));
		}
		if (result == IO) {
			throw new IOException(message(result));
		}
		return result;
	}

	/**
	 * Throws for any error code that is left.
	 * @param result Native result.
	 * @return The result when it is not an error.
	 */
	public static int checkAll(int result) {
		return check(result);
	}

	private static String message(int result) {
		return "Native call failed with result " + result;
	}

	private NResult() {
	}

}
