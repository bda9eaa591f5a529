package com.pelnenor.lang;

import com.pelnenor.jna.NLibrary;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.util.Collections;
import java.util.Map;

/**
 * Provides access to the NCore native library and the helpers shared by all native callers.
 */
public final class NCore {

	/**
	 * Options every native library is loaded with: strings cross as UTF-8.
	 */
	public static final Map<String, Object> API_OPTIONS = Collections.singletonMap(Library.OPTION_STRING_ENCODING, "UTF-8");
	public static final String DLL_NAME = "NCore";
	/**
	 * The classes of this package register their natives against this single instance.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, API_OPTIONS);
		} catch (Throwable e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Checks a text length given by a native call and allocates a native buffer for that many
	 * bytes and the terminator. The buffer is released with {@link #free(Pointer)}.
	 * @param length Text length in bytes, or a negative result code.
	 * @return The allocated buffer.
	 */
	public static Pointer getNativeStringWithCheck(int length) {
		NResult.check(length);
		long peer = Native.malloc(length + 1L);
		if (peer == 0) {
			throw new OutOfMemoryError();
		}
		return new Pointer(peer);
	}

	/**
	 * Checks the result of the native call that filled a buffer and reads the text from it.
	 * @param pValue The buffer the native call wrote into.
	 * @param result The result of that call.
	 * @return The text.
	 */
	public static String getStringWithCheck(Pointer pValue, int result) {
		NResult.check(result);
		return pValue.getString(0, "UTF-8");
	}

	/**
	 * Frees native memory allocated by C {@code malloc}: string buffers and the handle arrays
	 * given by native calls. A null pointer is ignored.
	 */
	public static void free(Pointer p) {
		Native.free(Pointer.nativeValue(p));
	}

	private NCore() {
	}

}
