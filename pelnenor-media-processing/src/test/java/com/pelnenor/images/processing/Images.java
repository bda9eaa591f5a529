/*
 * Test helpers that build GRAYSCALE_8U and RGB_8U images from int values in row order and read
 * images back into int arrays of 0..255. Value i goes to pixel (i % width, i / width); for RGB,
 * values 3i, 3i+1 and 3i+2 are pixel i's red, green and blue.
 */
package com.pelnenor.images.processing;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.images.NRGB;
import com.pelnenor.images.NRGBImage;

/**
 * Fills images from, and reads them into, arrays of values row after row (three a pixel for RGB).
 */
final class Images {

	/**
	 * Pixels beyond the given values stay at create's zero, so gray(2, 2) is an all-black image;
	 * values above 255 keep only their low 8 bits.
	 */
	static NGrayscaleImage gray(int width, int height, int... values) {
		NGrayscaleImage image = (NGrayscaleImage) NImage.create(NPixelFormat.GRAYSCALE_8U, width, height, 0);
		for (int i = 0; i < values.length; i++) {
			image.set(i % width, i / width, (byte) values[i]);
		}
		return image;
	}

	static NRGBImage rgb(int width, int height, int... values) {
		NRGBImage image = (NRGBImage) NImage.create(NPixelFormat.RGB_8U, width, height, 0);
		// Integer division drops a trailing incomplete triple, so 7 values fill two pixels.
		for (int i = 0; i < values.length / 3; i++) {
			image.set(i % width, i / width, new NRGB(values[3 * i], values[3 * i + 1], values[3 * i + 2]));
		}
		return image;
	}

	static int[] values(NGrayscaleImage image) {
		int width = image.getWidth();
		int[] values = new int[width * image.getHeight()];
		for (int i = 0; i < values.length; i++) {
			// The mask turns the signed byte back to 0..255, so a stored 200 reads as 200 and not
			// -56.
			values[i] = image.get(i % width, i / width) & 0xFF;
		}
		return values;
	}

	static int[] values(NRGBImage image) {
		int width = image.getWidth();
		int[] values = new int[3 * width * image.getHeight()];
		for (int i = 0; i < values.length / 3; i++) {
			NRGB pixel = image.get(i % width, i / width);
			values[3 * i] = pixel.getRed();
			values[3 * i + 1] = pixel.getGreen();
			values[3 * i + 2] = pixel.getBlue();
		}
		return values;
	}

	private Images() {
	}

}
