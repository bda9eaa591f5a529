package com.pelnenor.jna.ptr;

import com.sun.jna.ptr.ByReference;

/**
 * Receives a native boolean, a C {@code int} that is true when not zero.
 */
public final class BooleanByReference extends ByReference {

	public BooleanByReference() {
		super(4);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}

}
