/*
 * Wraps native type objects: when the class loads, it binds its native methods, asks the library
 * for the handle of its own type, and registers a factory so that handles of that type come back
 * wrapped as NType.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

/**
 * A native type. Its {@code toString()} gives its name.
 */
public final class NType extends NObject {

	private static native int NTypeTypeOf(HNObjectByReference rhType);

	static {
		Native.register(NCore.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeTypeOf(rhValue));
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NType(handle, false);
			}
		});
	}

	private NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
