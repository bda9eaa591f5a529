package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native object. The object behind it is reference counted by the native core.
 */
public final class HNObject extends PointerType {

	public HNObject() {
	}

	public HNObject(Pointer p) {
		super(p);
	}

}
