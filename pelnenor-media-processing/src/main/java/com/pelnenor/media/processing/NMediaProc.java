/*
 * Loads the NMediaProc native library through JNA when the class is first initialized, and
 * publishes the module object that library reports as NATIVE_MODULE; the class holds only static
 * state and cannot be instantiated.
 */
package com.pelnenor.media.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.sun.jna.Native;

public final class NMediaProc {

	public static final String DLL_NAME = "NMediaProc";
	public static NModule NATIVE_MODULE;

	private interface Library extends NLibrary {

		HNObject NMediaProcModuleOf();

	}

	private static final Library LIBRARY;
	static {
		try {
			LIBRARY = Native.loadLibrary(DLL_NAME, Library.class, NCore.API_OPTIONS);
		} catch (Throwable th) {
			// Rethrowing as ExceptionInInitializerError fails class initialization, so
			// NATIVE_MODULE is never set.
			throw new ExceptionInInitializerError(th);
		}
		NATIVE_MODULE = NModule.fromHandle(LIBRARY.NMediaProcModuleOf());
	}

	private NMediaProc() {}
}
