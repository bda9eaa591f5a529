/*
 * Registers the native module type against NCore's library, so module handles wrap as NModule.
 * NObject's static block initializes this class as a dependent, so the registration runs along
 * with NObject's own; the name comes from NObject.toString.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

/**
 * A native module. Its {@code toString()} gives its name.
 */
public final class NModule extends NObject {

	private static native int NModuleTypeOf(HNObjectByReference rhType);

	static {
		Native.register(NCore.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NModuleTypeOf(rhValue));
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NModule(handle, false);
			}
		});
	}

	private NModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
