/*
 * Tests NGIP's grayscale operations against hand-worked pixel arrays built and read through
 * Images. It covers inversion, nearest and bilinear scaling of whole images and rectangles, and
 * brightness and contrast. It also covers the forward and inverse FFT with magnitude and frequency
 * masks, optimal FFT sizes and argument checks. Most operations are tried in their returning,
 * into-destination and in-place forms.
 */
package com.pelnenor.images.processing;

import static com.pelnenor.images.processing.Images.gray;
import static com.pelnenor.images.processing.Images.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import java.awt.Dimension;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class NGIPTest {

	@Test
	void invertInItsThreeForms() {
		NGrayscaleImage image = gray(2, 2, 0, 1, 128, 255);
		int[] inverted = { 255, 254, 127, 0 };
		// Inversion is 255 minus the value: 0 gives 255, 128 gives 127, 255 gives 0.
		assertArrayEquals(inverted, values(NGIP.invert(image)));
		NGrayscaleImage dst = gray(2, 2);
		NGIP.invert(image, dst);
		assertArrayEquals(inverted, values(dst));
		// The form with a destination leaves its source unchanged; only invertSame writes back
		// into the source.
		assertArrayEquals(new int[] { 0, 1, 128, 255 }, values(image));
		NGIP.invertSame(image);
		assertArrayEquals(inverted, values(image));
	}

	@Test
	void scaleInItsFourFormsNearestAndBilinear() {
		// bilinear over the plane 40 x + 80 y, pixel centres aligned
		NGrayscaleImage image = gray(2, 2, 0, 40, 80, 120);
		// Mode 1 is bilinear: output x maps to source (x + 0.5) / 2 - 0.5, so x = 1 reads 0.25 and
		// gives 0.25 * 40 = 10, while x = 0 reads -0.25, clamps to 0 and gives 0.
		assertArrayEquals(new int[] { 0, 10, 30, 40, 20, 30, 50, 60, 60, 70, 90, 100, 80, 90, 110, 120 }, values(NGIP.scale(image, 4, 4, 1)));
		// Mode 0 is nearest: each source pixel fills a 2x2 block of the output.
		assertArrayEquals(new int[] { 0, 0, 40, 40, 0, 0, 40, 40, 80, 80, 120, 120, 80, 80, 120, 120 }, values(NGIP.scale(image, 4, 4, 0)));
		NGrayscaleImage wide = gray(3, 2, 10, 20, 30, 40, 50, 60);
		// The source rectangle at (1, 1), of size 2x1, holds 50 and 60; nearest scaling to 4x1
		// repeats each of them twice.
		assertArrayEquals(new int[] { 50, 50, 60, 60 }, values(NGIP.scale(wide, 1, 1, 2, 1, 4, 1, 0)));
		// into a rectangle of a larger image, the rest untouched
		NGrayscaleImage dst = gray(3, 3, 9, 9, 9, 9, 9, 9, 9, 9, 9);
		// Rectangle (1, 0) of size 2x2 of wide, which holds 20, 30, 50 and 60, is copied at the
		// same size to (1, 1) of dst; the pixels outside that rectangle keep 9.
		NGIP.scale(wide, 1, 0, 2, 2, dst, 1, 1, 2, 2, 0);
		assertArrayEquals(new int[] { 9, 9, 9, 9, 20, 30, 9, 50, 60 }, values(dst));
		// The whole 2x2 image is stretched into the 2x3 rectangle at the origin; nearest scaling
		// repeats its lower row, and column 2 keeps the values written by the previous call.
		NGIP.scale(image, dst, 0, 0, 2, 3, 0);
		assertArrayEquals(new int[] { 0, 40, 9, 80, 120, 30, 80, 120, 60 }, values(dst));
	}

	@Test
	void brightnessShiftsAndContrastStretchesAround128() {
		NGrayscaleImage image = gray(4, 1, 0, 100, 128, 200);
		assertArrayEquals(new int[] { 0, 100, 128, 200 }, values(NGIP.adjustBrightnessContrast(image, 0, 0)));
		// Brightness 0.2 adds 0.2 * 255 = 51 to every value: 0 gives 51 and 200 gives 251.
		assertArrayEquals(new int[] { 51, 151, 179, 251 }, values(NGIP.adjustBrightnessContrast(image, 0.2, 0)));
		NGrayscaleImage dst = gray(4, 1);
		// Contrast -1 flattens every value to 128.
		NGIP.adjustBrightnessContrast(image, dst, 0, -1);
		assertArrayEquals(new int[] { 128, 128, 128, 128 }, values(dst));
		// Contrast 0.5 pushes values away from 128: 128 stays, 100 falls, 200 rises, and 0 stays
		// at 0.
		NGIP.adjustBrightnessContrastSame(image, 0, 0.5);
		int[] stretched = values(image);
		assertEquals(0, stretched[0]);
		assertTrue(stretched[1] < 100);
		assertEquals(128, stretched[2]);
		assertTrue(stretched[3] > 200);
	}

	@Test
	void inverseFFTGivesTheImageBack() {
		NGrayscaleImage image = gray(5, 3, 0, 17, 255, 3, 90, 140, 7, 66, 201, 12, 250, 1, 33, 128, 99);
		NGIP.FFTResult spectrum = NGIP.fft(image);
		// The spectrum parts are of class NImage exactly and not a subclass, and they keep the
		// input's 5x3 size.
		assertSame(NImage.class, spectrum.getReal().getClass());
		assertEquals(5, spectrum.getImaginary().getWidth());
		assertEquals(3, spectrum.getImaginary().getHeight());
		// The inverse FFT restores the exact 8-bit values of the original image.
		assertArrayEquals(values(image), values(NGIP.ifft(spectrum.getReal(), spectrum.getImaginary())));
	}

	@Test
	void magnitudeOfAFlatImagePeaksAtTheCentre() {
		int[] flat = new int[24];
		Arrays.fill(flat, 100);
		int[] expected = new int[24];
		// In the centred layout the zero frequency sits at (width / 2, height / 2) = (3, 2), which
		// is index 2 * 6 + 3 = 15; a flat image has energy only there, and the magnitude image
		// scales it to 255.
		expected[2 * 6 + 3] = 255;
		NGIP.FFTResult spectrum = NGIP.fft(gray(6, 4, flat));
		assertArrayEquals(expected, values(NGIP.createMagnitudeFromSpectrum(spectrum.getReal(), spectrum.getImaginary())));
	}

	@Test
	void masksPassOrBlockFrequenciesInTheCentredLayout() {
		// a sharp edge: columns 0-7 black, 8-15 white
		int[] edge = new int[32];
		int[] pass = new int[32];
		int[] lowPass = new int[32];
		for (int i = 0; i < 32; i++) {
			// The low-pass mask keeps columns 6 to 10, those within 2 of the centre column 8.
			edge[i] = i % 16 < 8 ? 0 : 255;
			pass[i] = 255;
			lowPass[i] = Math.abs(i % 16 - 8) <= 2 ? 255 : 0;
		}
		NGrayscaleImage image = gray(16, 2, edge);
		NGIP.FFTResult spectrum = NGIP.fft(image);
		// applyMaskToSpectrum changes the spectrum in place; an all-255 mask passes every
		// frequency, and the next assertion checks that the edge comes back unchanged.
		NGIP.applyMaskToSpectrum(spectrum.getReal(), spectrum.getImaginary(), gray(16, 2, pass));
		assertArrayEquals(edge, values(NGIP.ifft(spectrum.getReal(), spectrum.getImaginary())));
		NGIP.applyMaskToSpectrum(spectrum.getReal(), spectrum.getImaginary(), gray(16, 2, lowPass));
		int[] smooth = values(NGIP.ifft(spectrum.getReal(), spectrum.getImaginary()));
		// Cutting the high frequencies blurs the step: pixels 7 and 8 leave 0 and 255, and row 0
		// rises steadily from column 3 to column 12.
		assertTrue(smooth[7] > 0 && smooth[8] < 255, () -> Arrays.toString(smooth));
		assertTrue(smooth[3] < smooth[6] && smooth[6] < smooth[9] && smooth[9] < smooth[12], () -> Arrays.toString(smooth));
	}

	@Test
	void optimalFFTSizeIsTheNextProductOf2357() {
		// 11 rounds up to 12 = 2 * 2 * 3, and 97, a prime, rounds up to 98 = 2 * 7 * 7; 1 and 7
		// already qualify.
		assertEquals(new Dimension(12, 98), NGIP.fftGetOptimalSize(NImage.create(NPixelFormat.GRAYSCALE_64F, 11, 97, 0)));
		assertEquals(new Dimension(1, 7), NGIP.fftGetOptimalSize(gray(1, 7)));
	}

	@Test
	void badArgumentsAreRejected() {
		NGrayscaleImage image = gray(2, 2);
		NGrayscaleImage other = gray(3, 2);
		assertThrows(NullPointerException.class, () -> NGIP.invert(null));
		// a size mismatch
		assertThrows(IllegalArgumentException.class, () -> NGIP.invert(image, other));
		assertThrows(IllegalArgumentException.class, () -> NGIP.adjustBrightnessContrast(image, other, 0, 0));
		// an unknown interpolation mode, rectangles outside their image
		assertThrows(IllegalArgumentException.class, () -> NGIP.scale(image, 4, 4, 2));
		// A 2x2 source rectangle at x = 1 reaches past the 2-pixel width of the image.
		assertThrows(IllegalArgumentException.class, () -> NGIP.scale(image, 1, 0, 2, 2, 4, 4, 0));
		// A destination rectangle at x = 2 with width 2 reaches past the 3-pixel width of other.
		assertThrows(IllegalArgumentException.class, () -> NGIP.scale(image, other, 2, 0, 2, 2, 0));
		// values out of range
		assertThrows(IllegalArgumentException.class, () -> NGIP.adjustBrightnessContrast(image, 1.5, 0));
		assertThrows(IllegalArgumentException.class, () -> NGIP.adjustBrightnessContrastSame(image, 0, -1.01));
		// spectra are GRAYSCALE_64F images of one size, the mask of their size
		NGIP.FFTResult spectrum = NGIP.fft(image);
		// image is GRAYSCALE_8U, not GRAYSCALE_64F like the real part.
		assertThrows(IllegalArgumentException.class, () -> NGIP.ifft(spectrum.getReal(), image));
		assertThrows(IllegalArgumentException.class, () -> NGIP.createMagnitudeFromSpectrum(spectrum.getReal(), NGIP.fft(other).getImaginary()));
		assertThrows(IllegalArgumentException.class, () -> NGIP.applyMaskToSpectrum(spectrum.getReal(), spectrum.getImaginary(), other));
	}

}
