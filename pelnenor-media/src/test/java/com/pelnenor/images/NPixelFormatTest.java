/*
 * Tests NPixelFormat: that its named constants are valid and print as their field names, that a
 * format built from its parts equals the constant for them, how it converts between indexed,
 * separated and extra-channel forms, and how it computes pixel, row and palette sizes. The size
 * tests trace the arithmetic of bits per pixel, width and alignment, including rows too large for
 * an int.
 */
package com.pelnenor.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NExtraChannel;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.jupiter.api.Test;

class NPixelFormatTest {

	@Test
	void constantsAreValidAndNamedByTheirField() throws Exception {
		int count = 0;
		// getFields gives only public fields; keeping the static ones of type NPixelFormat, and
		// skipping UNDEFINED, leaves just the named constants.
		for (Field field : NPixelFormat.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == NPixelFormat.class && !field.getName().equals("UNDEFINED")) {
				NPixelFormat format = (NPixelFormat) field.get(null);
				assertTrue(format.isValid(), field.getName());
				assertEquals(field.getName(), format.toString());
				count++;
			}
		}
		// Adding or removing a named constant changes this count.
		assertEquals(71, count);
		assertFalse(NPixelFormat.UNDEFINED.isValid());
		assertEquals("UNDEFINED", NPixelFormat.UNDEFINED.toString());
	}

	@Test
	void createFromPartsMatchesTheConstantsAndRejectsBadCombinations() {
		// The channel count includes the extra channel: RGB with alpha is 4, grayscale with
		// premultiplied alpha is 2; the sixth argument is the index bit count, 4 for
		// RGB_8U_INDEXED_4.
		assertEquals(NPixelFormat.RGB_A_8U, new NPixelFormat(NPixelType.RGB, NExtraChannel.ALPHA, 4, NChannelFormat.UNSIGNED_INTEGER, 8, 0, false));
		assertEquals(NPixelFormat.GRAYSCALE_1U, new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.NONE, 1, NChannelFormat.UNSIGNED_INTEGER, 1, 0, false));
		assertEquals(NPixelFormat.GRAYSCALE_PA_64F, new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.PALPHA, 2, NChannelFormat.FLOATING_POINT, 64, 0, false));
		assertEquals(NPixelFormat.RGB_8U_INDEXED_4, new NPixelFormat(NPixelType.RGB, NExtraChannel.NONE, 3, NChannelFormat.UNSIGNED_INTEGER, 8, 4, false));
		// float at 8 bits, RGB with two channels, an indexed grayscale, 3 bits, signed 4 bits
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.NONE, 1, NChannelFormat.FLOATING_POINT, 8, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.RGB, NExtraChannel.NONE, 2, NChannelFormat.UNSIGNED_INTEGER, 8, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.NONE, 1, NChannelFormat.UNSIGNED_INTEGER, 8, 8, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.RGB, NExtraChannel.NONE, 3, NChannelFormat.UNSIGNED_INTEGER, 3, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.NONE, 1, NChannelFormat.SIGNED_INTEGER, 4, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.UNDEFINED, NExtraChannel.NONE, 1, NChannelFormat.UNSIGNED_INTEGER, 8, 0, false));
	}

	@Test
	void conversionsGiveTheMatchingFormat() {
		// getIndexed keeps the rest of the format and only sets the index bits; getNonIndexed
		// removes them again.
		assertEquals(NPixelFormat.RGB_8U_INDEXED_4, NPixelFormat.RGB_8U.getIndexed(4));
		assertEquals(NPixelFormat.RGB_A_8U, NPixelFormat.RGB_A_8U_INDEXED_2.getNonIndexed());
		// Grayscale can't be indexed, and 3 is not an accepted index bit count.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.GRAYSCALE_8U.getIndexed(8));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U.getIndexed(3));
		// A separated format has no named constant, yet it is valid and its name is built as the
		// base name plus _SEPARATED.
		NPixelFormat separated = NPixelFormat.RGB_16U.getSeparated();
		assertTrue(separated.isValid());
		assertEquals("RGB_16U_SEPARATED", separated.toString());
		assertEquals(NPixelFormat.RGB_16U, separated.getNonSeparated());
		// An indexed format has no separated form.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U_INDEXED_8.getSeparated());
		assertEquals(NPixelFormat.RGB_A_8U, NPixelFormat.RGB_8U.getWithExtraChannel(NExtraChannel.ALPHA));
		assertEquals(NPixelFormat.GRAYSCALE_PA_16S, NPixelFormat.GRAYSCALE_16S.getWithExtraChannel(NExtraChannel.PALPHA));
		// NONE removes the extra channel, giving the base format back.
		assertEquals(NPixelFormat.RGB_8U, NPixelFormat.RGB_A_8U.getWithExtraChannel(NExtraChannel.NONE));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.UNDEFINED.getNonIndexed());
	}

	@Test
	void pixelSizesAndTypes() {
		// Bits per pixel are channels times bits per channel, 4 × 8 = 32, except for an indexed
		// format, where they are the index bits, 4.
		assertEquals(32, NPixelFormat.RGB_A_8U.getBitsPerPixel());
		assertEquals(1, NPixelFormat.GRAYSCALE_1U.getBitsPerPixel());
		assertEquals(4, NPixelFormat.RGB_8U_INDEXED_4.getBitsPerPixel());
		assertEquals(3, NPixelFormat.RGB_8U.getBytesPerPixel());
		// Bytes round up to whole bytes: 4 bits take 1 byte, and 3 channels × 8 bytes take 24.
		assertEquals(1, NPixelFormat.GRAYSCALE_4U.getBytesPerPixel());
		assertEquals(24, NPixelFormat.RGB_64F.getBytesPerPixel());
		// getPixelType reads the raw value it is given, not the receiver's format: RGB_8U asked
		// about GRAYSCALE_1U answers GRAYSCALE.
		assertEquals(NPixelType.RGB, NPixelFormat.RGB_8U.getPixelType(NPixelFormat.RGB_A_16S.getValue()));
		assertEquals(NPixelType.GRAYSCALE, NPixelFormat.RGB_8U.getPixelType(NPixelFormat.GRAYSCALE_1U.getValue()));
	}

	@Test
	void rowSizesAreWholeBytesRoundedUpToTheAlignment() {
		// 24 bits × 10 pixels = 240 bits = 30 bytes, rounded up to the next multiple of the
		// alignment 4 = 32.
		assertEquals(32, NPixelFormat.calcRowSize(24, 10, 4));
		// Without an alignment, 1 bit × 10 pixels = 10 bits is only rounded up to whole bytes,
		// giving 2.
		assertEquals(2, NPixelFormat.calcRowSize(1, 10));
		assertEquals(32L, NPixelFormat.calcRowLongSize(24, 10, 4));
		// a row past 2 GiB keeps its size as a long
		assertEquals(4L * Integer.MAX_VALUE, NPixelFormat.calcRowLongSize(32, Integer.MAX_VALUE));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowSize(8, 10, -1));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowLongSize(8, 10, -1));
		// Both a zero and a negative alignment are rejected, as are zero bits per pixel.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowSize(8, 10, 0));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowSize(0, 10));
		assertEquals(32, NPixelFormat.RGB_8U.getRowSize(10, 4));
		assertEquals(2, NPixelFormat.GRAYSCALE_1U.getRowSize(10));
		// A separated RGB_8U row counts one plane of 8 bits per pixel: 10 pixels give 10 bytes,
		// not 30.
		assertEquals(10, NPixelFormat.RGB_8U.getSeparated().getRowSize(10));
		// RGB_A_64F takes 4 × 64 bits = 32 bytes a pixel, so a row of Integer.MAX_VALUE pixels
		// only fits in a long.
		assertEquals(32L * Integer.MAX_VALUE, NPixelFormat.RGB_A_64F.getRowLongSize(Integer.MAX_VALUE));
		// 4 index bits × 30 pixels = 120 bits = 15 bytes, rounded up to the alignment 8 = 16.
		assertEquals(16L, NPixelFormat.RGB_8U_INDEXED_4.getRowLongSize(30, 8));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U.getRowSize(-1));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.UNDEFINED.getRowSize(1));
	}

	@Test
	void paletteSizes() {
		// A palette is its entries times the bytes of a color: 16 × 3 = 48, and 256 × 4 = 1024
		// with alpha.
		assertEquals(48, NPixelFormat.RGB_8U_INDEXED_4.getPaletteSize(16));
		assertEquals(1024, NPixelFormat.RGB_A_8U_INDEXED_8.getPaletteSize(256));
		// 4 index bits allow at most 16 entries, so 17 is out of range, and a non-indexed format
		// has no palette at all.
		assertThrows(IndexOutOfBoundsException.class, () -> NPixelFormat.RGB_8U_INDEXED_4.getPaletteSize(17));
		assertThrows(IllegalStateException.class, () -> NPixelFormat.RGB_8U.getPaletteSize(1));
	}

}
