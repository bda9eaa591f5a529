/*
 * Loads the NMedia native library once, in the static initializer, and exposes its module handle.
 * The other classes in this package register their natives against NATIVE_LIBRARY, so using them
 * first initializes this class, and any load failure becomes an ExceptionInInitializerError.
 */
package com.pelnenor.media;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Provides access to the NMedia native library.
 */
public final class NMedia {

	public static final NativeLibrary NATIVE_LIBRARY;
	public static final String DLL_NAME = "NMedia";

	static {
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NCore.API_OPTIONS);
			Native.register(NATIVE_LIBRARY);
		} catch (Throwable e) {
			// Wrapping keeps the original Throwable as the cause of the failed class
			// initialization.
			throw new ExceptionInInitializerError(e);
		}
	}

	private static native int NMediaModuleOf(HNObjectByReference rhModule);

	/**
	 * Retrieves the native module.
	 * 
	 * @return The native module.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaModuleOf(rhValue));
		return NObject.fromHandle(rhValue.getValue(), false, NModule.class);
	}

	private NMedia() {
	}
}
