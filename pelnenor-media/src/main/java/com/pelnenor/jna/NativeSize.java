package com.pelnenor.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

/**
 * Native {@code size_t}: unsigned, as wide as a native pointer.
 */
public final class NativeSize extends IntegerType {

	private static final long serialVersionUID = 1L;

	public static final int SIZE = Native.SIZE_T_SIZE;

	public NativeSize() {
		this(0);
	}

	public NativeSize(long value) {
		super(SIZE, value, true);
	}

}
