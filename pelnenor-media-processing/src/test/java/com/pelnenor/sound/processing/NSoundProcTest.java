/*
 * Tests that NSoundProc.getSoundLevel gives the RMS over all channels with full scale as 1, using
 * a full-scale sine, a 0/255 square wave, and a zero-length buffer and an unwritten one. It also
 * checks that the processing module's native name reads back through toString.
 */
package com.pelnenor.sound.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnenor.media.processing.NMediaProc;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.sound.NSoundFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

class NSoundProcTest {

	@Test
	void moduleIsNamed() {
		assertEquals("NMediaProc", NMediaProc.NATIVE_MODULE.toString());
	}

	@Test
	void soundLevelIsTheRmsOfAllChannelsAtFullScaleOne() {
		// 800 stereo frames of 16-bit samples take 2 * 2 * 800 bytes; native byte order is used
		// for the shorts.
		ByteBuffer sine = ByteBuffer.allocate(2 * 2 * 800).order(ByteOrder.nativeOrder());
		ByteBuffer square = ByteBuffer.allocate(800);
		for (int i = 0; i < 800; i++) {
			// A full-scale sine with a period of 80 samples, written to both channels, has an RMS
			// of 1 / sqrt(2), about 0.707.
			short value = (short) Math.round(32767 * Math.sin(2 * Math.PI * i / 80));
			sine.putShort(value).putShort(value);
			// Unsigned 8-bit samples of 0 and 255 swing to nearly full scale on both sides of the
			// midpoint, so the level is 1 within 1e-2.
			square.put((byte) (i % 80 < 40 ? 0 : 255));
		}
		assertEquals(0.707, NSoundProc.getSoundLevel(NSoundBuffer.fromData(NSoundFormat.STEREO_16S, 8000, 800, sine.flip())), 1e-3);
		assertEquals(1, NSoundProc.getSoundLevel(NSoundBuffer.fromData(NSoundFormat.MONO_8U, 8000, 800, square.flip())), 1e-2);
		// Both the 10-frame buffer and the empty one must give exactly 0, so an empty buffer must
		// not yield NaN.
		assertEquals(0, NSoundProc.getSoundLevel(NSoundBuffer.create(NSoundFormat.MONO_32F, 8000, 10)));
		assertEquals(0, NSoundProc.getSoundLevel(NSoundBuffer.create(NSoundFormat.MONO_32F, 8000, 0)));
		assertThrows(NullPointerException.class, () -> NSoundProc.getSoundLevel(null));
	}

}
