package com.pelnenor.jna;

import com.sun.jna.Library;

/**
 * Base of the interfaces through which the native libraries are loaded with
 * {@code Native.loadLibrary} and {@code NCore.API_OPTIONS}.
 */
public interface NLibrary extends Library {
}
