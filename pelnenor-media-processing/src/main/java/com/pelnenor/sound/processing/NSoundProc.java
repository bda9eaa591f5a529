/*
 * Reads the sound level of a sound buffer from the NMediaProc native library, which the native
 * call writes into a double out-parameter.
 */
package com.pelnenor.sound.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.processing.NMediaProc;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;

public final class NSoundProc {

	private interface Library extends NLibrary {

		int NspGetSoundLevel(HNObject hSoundBuffer, DoubleByReference pValue);

	}

	private static final Library LIBRARY;

	static {
		LIBRARY = Native.loadLibrary(NMediaProc.DLL_NAME, Library.class, NCore.API_OPTIONS);
	}

	public static double getSoundLevel(NSoundBuffer soundBuffer) {
		// The check comes before getHandle() would dereference a null buffer.
		if (soundBuffer == null) throw new NullPointerException("soundBuffer");
		DoubleByReference rValue = new DoubleByReference();
		// The returned status code goes through NResult.check before rValue is read, so the value
		// is only returned after that check.
		NResult.check(LIBRARY.NspGetSoundLevel(soundBuffer.getHandle(), rValue));
		return rValue.getValue();
	}
}
