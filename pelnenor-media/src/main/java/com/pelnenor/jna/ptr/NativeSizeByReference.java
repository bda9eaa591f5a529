package com.pelnenor.jna.ptr;

import com.pelnenor.jna.NativeSize;
import com.sun.jna.ptr.ByReference;

/**
 * Receives a native {@code size_t} written by a native call.
 */
public final class NativeSizeByReference extends ByReference {

	public NativeSizeByReference() {
		super(NativeSize.SIZE);
	}

	public NativeSize getValue() {
		return new NativeSize(NativeSize.SIZE == 8 ? getPointer().getLong(0) : getPointer().getInt(0) & 0xFFFFFFFFL);
	}

}
