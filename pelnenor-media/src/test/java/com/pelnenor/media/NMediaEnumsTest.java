/*
 * Checks the validity tests of the media, pixel and sound enums, the decoding of a media type bit
 * mask into an EnumSet, and the name of the media module.
 */
package com.pelnenor.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnenor.images.NPixelType;
import com.pelnenor.sound.NSoundType;
import java.util.EnumSet;
import org.junit.jupiter.api.Test;

class NMediaEnumsTest {

	@Test
	void nativeChecksOfTheEnums() {
		assertTrue(NPixelType.isValid(NPixelType.RGB));
		assertFalse(NPixelType.isValid(NPixelType.UNDEFINED));
		// Only RGB can be indexed here; grayscale, though valid, can't.
		assertTrue(NPixelType.canBeIndexed(NPixelType.RGB));
		assertFalse(NPixelType.canBeIndexed(NPixelType.GRAYSCALE));
		// Every constant of these three enums counts as valid, unlike the pixel and sound types,
		// whose UNDEFINED does not.
		for (NChannelFormat value : NChannelFormat.values()) {
			assertTrue(NChannelFormat.isValid(value));
		}
		for (NExtraChannel value : NExtraChannel.values()) {
			assertTrue(NExtraChannel.isValid(value));
		}
		for (NVideoInterlaceMode value : NVideoInterlaceMode.values()) {
			assertTrue(value.isValid());
		}
		assertTrue(NSoundType.isValid(NSoundType.STEREO));
		assertFalse(NSoundType.isValid(NSoundType.UNDEFINED));
		// A null value throws rather than reading as invalid.
		assertThrows(NullPointerException.class, () -> NExtraChannel.isValid(null));
	}

	@Test
	void mediaTypeSets() {
		assertTrue(NMediaType.VIDEO.isValid());
		assertTrue(NMediaType.isValid(EnumSet.allOf(NMediaType.class)));
		// A set is valid only when it holds at least one media type, so the empty set fails.
		assertFalse(NMediaType.isValid(EnumSet.noneOf(NMediaType.class)));
		// getSet decodes a bit mask: 3 gives every media type, 0 the empty set, and 5 sets a bit
		// beyond those of 3 and is rejected.
		assertEquals(EnumSet.allOf(NMediaType.class), NMediaType.getSet(3));
		assertEquals(EnumSet.noneOf(NMediaType.class), NMediaType.getSet(0));
		assertThrows(IllegalArgumentException.class, () -> NMediaType.getSet(5));
	}

	@Test
	void moduleReadsAsNMedia() {
		assertEquals("NMedia", NMedia.nativeModuleOf().toString());
	}

}
