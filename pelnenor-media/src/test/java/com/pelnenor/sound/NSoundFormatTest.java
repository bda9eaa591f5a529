/*
 * Checks NSoundFormat's public constants, its constructor from sound type, channel count, channel
 * format and bit depth, and its byte-size helpers. The first test walks every public field through
 * reflection, so any public field of the class must be a static NSoundFormat whose name matches
 * its toString and starts with MONO or STEREO.
 */
package com.pelnenor.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnenor.media.NChannelFormat;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class NSoundFormatTest {

	@Test
	void constantsAreValidNamedAndTyped() throws Exception {
		for (Field field : NSoundFormat.class.getFields()) {
			NSoundFormat format = (NSoundFormat) field.get(null);
			// UNDEFINED is the only constant expected to be invalid, and its name has no MONO or
			// STEREO prefix.
			if (field.getName().equals("UNDEFINED")) {
				assertFalse(format.isValid());
				assertEquals(NSoundType.UNDEFINED, format.getSoundType());
				continue;
			}
			assertTrue(format.isValid(), field.getName());
			assertEquals(field.getName(), format.toString());
			assertEquals(field.getName().startsWith("MONO") ? NSoundType.MONO : NSoundType.STEREO, format.getSoundType());
		}
	}

	@Test
	void createFromPartsMatchesTheConstantsAndRejectsBadCombinations() {
		assertEquals(NSoundFormat.STEREO_32F, new NSoundFormat(NSoundType.STEREO, 2, NChannelFormat.FLOATING_POINT, 32));
		assertEquals(NSoundFormat.MONO_8U, new NSoundFormat(NSoundType.MONO, 1, NChannelFormat.UNSIGNED_INTEGER, 8));
		// Rejected: mono with 2 channels, 16-bit floating point, 4-bit integers, and an undefined
		// type with 0 channels.
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 2, NChannelFormat.SIGNED_INTEGER, 16));
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 1, NChannelFormat.FLOATING_POINT, 16));
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 1, NChannelFormat.UNSIGNED_INTEGER, 4));
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.UNDEFINED, 0, NChannelFormat.SIGNED_INTEGER, 16));
	}

	@Test
	void blockSizes() {
		// Bits times count over 8: 32 × 10 / 8 = 40 bytes.
		assertEquals(40, NSoundFormat.calcBlockSize(32, 10));
		// 8 × Integer.MAX_VALUE overflows an int, hence the long variant.
		assertEquals(8L * Integer.MAX_VALUE, NSoundFormat.calcBlockLongSize(64, Integer.MAX_VALUE));
		// 100 frames × 2 channels × 2 bytes = 400.
		assertEquals(400, NSoundFormat.STEREO_16S.getBlockSize(100));
		assertEquals(16L * Integer.MAX_VALUE, NSoundFormat.STEREO_64F.getBlockLongSize(Integer.MAX_VALUE));
		// Zero bits, a negative count and the undefined format are argument errors.
		assertThrows(IllegalArgumentException.class, () -> NSoundFormat.calcBlockSize(0, 1));
		assertThrows(IllegalArgumentException.class, () -> NSoundFormat.MONO_8U.getBlockSize(-1));
		assertThrows(IllegalArgumentException.class, () -> NSoundFormat.UNDEFINED.getBlockSize(1));
	}

}
