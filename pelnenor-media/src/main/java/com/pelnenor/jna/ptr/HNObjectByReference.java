package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Receives a native object handle written by a native call.
 */
public final class HNObjectByReference extends ByReference {

	public HNObjectByReference() {
		super(Native.POINTER_SIZE);
		getPointer().setPointer(0, null);
	}

	/**
	 * Returns the handle, or {@code null} when the native side wrote a null handle.
	 */
	public HNObject getValue() {
		Pointer p = getPointer().getPointer(0);
		return p == null ? null : new HNObject(p);
	}

}
