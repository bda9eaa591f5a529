/*
 * Exercises NImage.create and the pixel accessors of the images it returns, which are cast to the
 * subclass for their pixel format, and checks the exceptions thrown for bad formats, sizes,
 * strides and coordinates.
 */
package com.pelnenor.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NImageTest {

	@Test
	void createdImagesWrapByFormatAndKeepTheirPixels() {
		NGrayscaleImage gray = (NGrayscaleImage) NImage.create(NPixelFormat.GRAYSCALE_8U, 3, 2, 0);
		assertEquals(3, gray.getWidth());
		assertEquals(2, gray.getHeight());
		gray.set(2, 1, (byte) 200);
		assertEquals((byte) 200, gray.get(2, 1));
		// Pixel (1, 1) was never set, and the test expects a new image to read 0 there.
		assertEquals(0, gray.get(1, 1));
		// rows of 8 bytes, 2 of them padding: a pixel of the second row lies past the first row's
		NRGBImage rgb = (NRGBImage) NImage.create(NPixelFormat.RGB_8U, 2, 2, 8);
		rgb.set(1, 1, new NRGB(10, 20, 250));
		rgb.set(0, 1, new NRGB(1, 2, 3));
		NRGB pixel = rgb.get(1, 1);
		assertEquals(10, pixel.getRed());
		assertEquals(20, pixel.getGreen());
		assertEquals(250, pixel.getBlue());
		// Pixel (1, 0) was never written, so its blue of 0 shows that writes to the second row
		// stayed within it.
		assertEquals(0, rgb.get(1, 0).getBlue());
		// A 64-bit float grayscale image is expected as a plain NImage, with no format-specific
		// subclass.
		assertSame(NImage.class, NImage.create(NPixelFormat.GRAYSCALE_64F, 2, 1, 0).getClass());
		gray.dispose();
		rgb.dispose();
	}

	@Test
	void nativeTypesReadAsTheirNames() {
		assertEquals("NRGBImage", NRGBImage.nativeTypeOf().toString());
		assertEquals("TIFFInfo", TIFFInfo.nativeTypeOf().toString());
	}

	@Test
	void badArgumentsAreRejected() {
		assertThrows(NullPointerException.class, () -> NImage.create(null, 2, 2, 0));
		assertThrows(IllegalArgumentException.class, () -> NImage.create(NPixelFormat.UNDEFINED, 2, 2, 0));
		assertThrows(IllegalArgumentException.class, () -> NImage.create(NPixelFormat.GRAYSCALE_8U, 0, 2, 0));
		// a stride shorter than a row of 2 RGB pixels
		assertThrows(IllegalArgumentException.class, () -> NImage.create(NPixelFormat.RGB_8U, 2, 2, 5));
		// An indexed format is valid but not supported by create, so it gets
		// UnsupportedOperationException rather than IllegalArgumentException.
		assertThrows(UnsupportedOperationException.class, () -> NImage.create(NPixelFormat.RGB_8U_INDEXED_4, 2, 2, 0));
		NGrayscaleImage gray = (NGrayscaleImage) NImage.create(NPixelFormat.GRAYSCALE_8U, 2, 2, 0);
		NRGBImage rgb = (NRGBImage) NImage.create(NPixelFormat.RGB_8U, 2, 2, 0);
		// Coordinates start at zero, so an x of 2 is one past a width of 2.
		assertThrows(IndexOutOfBoundsException.class, () -> gray.get(2, 0));
		assertThrows(IndexOutOfBoundsException.class, () -> gray.set(0, -1, (byte) 1));
		assertThrows(IndexOutOfBoundsException.class, () -> rgb.get(0, 2));
		assertThrows(NullPointerException.class, () -> rgb.set(0, 0, null));
	}

}
