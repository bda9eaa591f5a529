/*
 * Tests NRGBIP on 8-bit RGB images. It covers inversion, brightness and contrast for the whole
 * image or per channel, 4x4 colour matrices, and alpha blending with a single alpha, with channel
 * factors or with a colour matrix. It also checks how bad arguments are rejected. Expected arrays
 * list red, green and blue for each pixel in row order, built and read through Images.
 */
package com.pelnenor.images.processing;

import static com.pelnenor.images.processing.Images.gray;
import static com.pelnenor.images.processing.Images.rgb;
import static com.pelnenor.images.processing.Images.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.images.NRGBImage;
import org.junit.jupiter.api.Test;

class NRGBIPTest {

	/**
	 * The row-major 4x4 matrix acts on (red, green, blue, alpha): the first row takes blue into
	 * red, the third takes red into blue, and green and alpha map to themselves.
	 */
	private static final double[] SWAP_RED_AND_BLUE = { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1 };

	@Test
	void invertInItsThreeForms() {
		NRGBImage image = rgb(2, 1, 0, 1, 128, 200, 255, 30);
		int[] inverted = { 255, 254, 127, 55, 0, 225 };
		assertArrayEquals(inverted, values(NRGBIP.invert(image)));
		NRGBImage dst = rgb(2, 1);
		NRGBIP.invert(image, dst);
		assertArrayEquals(inverted, values(dst));
		NRGBIP.invertSame(image);
		assertArrayEquals(inverted, values(image));
	}

	@Test
	void brightnessAndContrastForTheWholeImageAndPerChannel() {
		NRGBImage image = rgb(2, 1, 10, 20, 30, 100, 128, 200);
		assertArrayEquals(values(image), values(NRGBIP.adjustBrightnessContrast(image, 0, 0)));
		// The six numbers are brightness and contrast pairs for red, green and blue: red gains 51,
		// green contrast -1 flattens to 128, and blue brightness -1 drives it to 0.
		assertArrayEquals(new int[] { 61, 128, 0, 151, 128, 0 }, values(NRGBIP.adjustBrightnessContrast(image, 0.2, 0, 0, -1, -1, 0)));
		NRGBImage dst = rgb(2, 1);
		NRGBIP.adjustBrightnessContrast(image, dst, 0.2, 0);
		assertArrayEquals(new int[] { 61, 71, 81, 151, 179, 251 }, values(dst));
		NRGBIP.adjustBrightnessContrast(image, dst, 0, 0, 0, -1, 0, 0);
		assertArrayEquals(new int[] { 10, 128, 30, 100, 128, 200 }, values(dst));
		NRGBIP.adjustBrightnessContrastSame(image, 0, 0, 0, 0, 0.2, 0);
		assertArrayEquals(new int[] { 10, 20, 81, 100, 128, 251 }, values(image));
		NRGBIP.adjustBrightnessContrastSame(image, 0, -1);
		assertArrayEquals(new int[] { 128, 128, 128, 128, 128, 128 }, values(image));
	}

	@Test
	void colorMatrixTransformKeepsTheClampedColourAndNotTheAlpha() {
		NRGBImage image = rgb(2, 1, 10, 20, 30, 100, 128, 200);
		assertArrayEquals(new int[] { 30, 20, 10, 200, 128, 100 }, values(NRGBIP.colorMatrixTransform(image, SWAP_RED_AND_BLUE)));
		// red + 0.2, green doubled and clamped, an alpha row of 0
		NRGBImage dst = rgb(2, 1);
		// The fourth column adds to the colour in fractions of full scale, so red becomes 10 + 0.2
		// * 255 = 61. Doubled green 128 clamps to 255, and the all-zero alpha row leaves the
		// colour as it is.
		NRGBIP.colorMatrixTransform(image, new double[] { 1, 0, 0, 0.2, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 }, dst);
		assertArrayEquals(new int[] { 61, 40, 30, 151, 255, 200 }, values(dst));
		NRGBIP.colorMatrixTransformSame(image, SWAP_RED_AND_BLUE);
		assertArrayEquals(new int[] { 30, 20, 10, 200, 128, 100 }, values(image));
	}

	@Test
	void alphaBlendWithAnAlphaOrAColour() {
		NRGBImage imageA = rgb(2, 1, 100, 0, 200, 10, 20, 30);
		NGrayscaleImage grayB = gray(2, 1, 50, 250);
		NRGBImage rgbB = rgb(2, 1, 50, 80, 220, 250, 250, 250);
		// Each channel becomes A * (1 - alpha) + B * alpha, and a grayscale imageB counts for all
		// three channels: 100 and 50 at alpha 0.5 give 75.
		assertArrayEquals(new int[] { 75, 25, 125, 130, 135, 140 }, values(NRGBIP.alphaBlend(imageA, grayB, 0.5)));
		NRGBImage dst = rgb(2, 1);
		// Alpha 0 leaves imageA's colour unchanged.
		NRGBIP.alphaBlend(imageA, rgbB, 0, dst);
		assertArrayEquals(values(imageA), values(dst));
		// The first three numbers scale imageB's red, green and blue before the blend, and the
		// fourth is alpha: at alpha 1, blue 220 becomes 0.5 * 220 = 110 and green becomes 0.
		assertArrayEquals(new int[] { 50, 0, 110, 250, 0, 125 }, values(NRGBIP.alphaBlend(imageA, rgbB, 1, 0, 0.5, 1)));
		NRGBIP.alphaBlend(imageA, grayB, 0, 1, 1, 0.5, dst);
		// With factors (0, 1, 1), grayscale 50 turns into (0, 50, 50), and blending at 0.5 with
		// (100, 0, 200) gives (50, 25, 125).
		assertArrayEquals(new int[] { 50, 25, 125, 5, 135, 140 }, values(dst));
		NRGBIP.alphaBlendSame(dst, rgbB, 0.5, 0.5, 0.5, 2);
		assertArrayEquals(new int[] { 25, 40, 110, 125, 125, 125 }, values(dst));
		// an alpha past 1 counts as 1
		NRGBIP.alphaBlendSame(imageA, rgbB, 2);
		assertArrayEquals(values(rgbB), values(imageA));
	}

	@Test
	void alphaBlendWithAColourMatrixTakesItsAlphaFromTheMatrix() {
		NRGBImage imageA = rgb(2, 1, 100, 0, 200, 10, 20, 30);
		// imageB's colour with imageB's red as alpha
		double[] redAsAlpha = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0 };
		// With imageB's red as alpha, red 255 takes imageB's colour fully, and red 0 keeps
		// imageA's.
		assertArrayEquals(new int[] { 255, 80, 220, 10, 20, 30 }, values(NRGBIP.alphaBlend(imageA, rgb(2, 1, 255, 80, 220, 0, 90, 90), redAsAlpha)));
		NRGBImage dst = rgb(2, 1);
		// A grayscale imageB supplies its value as red, so 0 keeps imageA and 255 blends fully to
		// white.
		NRGBIP.alphaBlend(imageA, gray(2, 1, 0, 255), redAsAlpha, dst);
		assertArrayEquals(new int[] { 100, 0, 200, 255, 255, 255 }, values(dst));
		// imageA serves as both images; the identity alpha row gives full alpha here, so the
		// swapped colour replaces the original.
		NRGBIP.alphaBlendSame(imageA, imageA, SWAP_RED_AND_BLUE);
		assertArrayEquals(new int[] { 200, 0, 100, 30, 20, 10 }, values(imageA));
	}

	@Test
	void badArgumentsAreRejected() {
		NRGBImage image = rgb(2, 1);
		assertThrows(NullPointerException.class, () -> NRGBIP.invert(null));
		assertThrows(NullPointerException.class, () -> NRGBIP.alphaBlend(image, null, 0.5));
		assertThrows(NullPointerException.class, () -> NRGBIP.colorMatrixTransform(image, null));
		// The cast selects the colour matrix overload.
		assertThrows(NullPointerException.class, () -> NRGBIP.alphaBlendSame(image, image, (double[]) null));
		// imageB of a format that is neither GRAYSCALE_8U nor RGB_8U
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.alphaBlend(image, NImage.create(NPixelFormat.GRAYSCALE_64F, 2, 1, 0), 0.5));
		// size mismatches
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.alphaBlend(image, gray(3, 1), 1, 1, 1, 0.5));
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.invert(image, rgb(1, 1)));
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.colorMatrixTransform(image, SWAP_RED_AND_BLUE, rgb(2, 2)));
		// values out of range
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.adjustBrightnessContrast(image, -1.5, 0));
		// Blue contrast 2 lies outside -1..1.
		assertThrows(IllegalArgumentException.class, () -> NRGBIP.adjustBrightnessContrast(image, 0, 0, 0, 0, 0, 2));
	}

}
