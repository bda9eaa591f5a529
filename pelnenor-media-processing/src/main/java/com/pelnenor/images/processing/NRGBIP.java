package com.pelnenor.images.processing;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NRGBImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;

/**
 * This class provides common and useful RGB image processing.
 */
public final class NRGBIP {

	/**
	 * Same native library as NGIP. Each class holds its own proxy, loaded when that class is
	 * initialized, and a loading failure makes this class unusable.
	 */
	private static final Library LIBRARY = Native.loadLibrary(NMediaProc.DLL_NAME, Library.class, NCore.API_OPTIONS);

	/**
	 * Same binding rules as in NGIP: names and parameter order must match the native exports.
	 * Several Dst functions take the result handle before the numeric or matrix arguments, while
	 * the public methods take it last, so the order changes when forwarding.
	 */
	private interface Library extends NLibrary {

		int NrgbipInvert(HNObject image, HNObjectByReference result);

		int NrgbipInvertDst(HNObject image, HNObject dstImage);

		int NrgbipInvertSame(HNObject image);

		int NrgbipAdjustBrightnessContrast(HNObject image, double brightness, double contrast, HNObjectByReference result);

		int NrgbipAdjustBrightnessContrastDst(HNObject image, HNObject dstImage, double brightness, double contrast);

		int NrgbipAdjustBrightnessContrastSame(HNObject image, double brightness, double contrast);

		/**
		 * The per-channel functions are reached through adjustBrightnessContrast overloads with
		 * six doubles. They run red, green, blue, with brightness before contrast for each
		 * channel.
		 */
		int NrgbipAdjustChannelsBrightnessContrast(HNObject image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast, HNObjectByReference result);

		int NrgbipAdjustChannelsBrightnessContrastDst(HNObject image, HNObject dstImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);

		int NrgbipAdjustChannelsBrightnessContrastSame(HNObject image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);

		/**
		 * colorMatrix is a Java double array that JNA copies into native memory for the duration
		 * of the call. Its length and element layout are what the native function expects.
		 */
		int NrgbipColorMatrixTransform(HNObject image, double[] colorMatrix, HNObjectByReference result);

		int NrgbipColorMatrixTransformDst(HNObject image, HNObject resultImage, double[] colorMatrix);

		int NrgbipColorMatrixTransformSame(HNObject image, double[] colorMatrix);

		/**
		 * In every alpha-blend function imageA is the base and must be RGB, while imageB may be
		 * any NImage.
		 */
		int NrgbipAlphaBlend(HNObject imageA, HNObject imageB, double alpha, HNObjectByReference result);

		int NrgbipAlphaBlendDst(HNObject imageA, HNObject imageB, HNObject resultImage, double alpha);

		int NrgbipAlphaBlendSame(HNObject imageA, HNObject imageB, double alpha);

		int NrgbipAlphaBlendColor(HNObject imageA, HNObject imageB, double r, double g, double b, double a, HNObjectByReference result);

		int NrgbipAlphaBlendColorDst(HNObject imageA, HNObject imageB, HNObject resultImage, double r, double g, double b, double a);

		int NrgbipAlphaBlendColorSame(HNObject imageA, HNObject imageB, double r, double g, double b, double a);

		int NrgbipAlphaBlendColorMatrix(HNObject imageA, HNObject imageB, double[] colorMatrix, HNObjectByReference result);

		int NrgbipAlphaBlendColorMatrixDst(HNObject imageA, HNObject imageB, HNObject resultImage, double[] colorMatrix);

		int NrgbipAlphaBlendColorMatrixSame(HNObject imageA, HNObject imageB, double[] colorMatrix);
	}

	/**
	 * Private constructor, because this class only holds static methods and is never instantiated.
	 */
	private NRGBIP() {
	}

	/**
	 * Creates a new image by inverting pixels of the source image.
	 * @param image Source image.
	 * @return Resulting inverted image.
	 */
	public static NRGBImage invert(NRGBImage image) {
		// Null is rejected before any native call, so a null argument never reaches the library.
		if (image == null) throw new NullPointerException("image");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status is checked before the try block, so a failed call throws before any output
		// handle exists to release.
		NResult.check(LIBRARY.NrgbipInvert(image.getHandle(), rhValue));
		try {
			hValue = rhValue.getValue();
			// Once wrapped, the handle belongs to the returned image. The finally block frees the
			// raw handle only if wrapping threw.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Inverts pixels of the source image and put the inverted image in destination image.
	 * @param image Source image.
	 * @param dstImage Destination image.
	 */
	public static void invert(NRGBImage image, NRGBImage dstImage) {
		if (image == null) throw new NullPointerException("image");
		if (dstImage == null) throw new NullPointerException("dstImage");
		// dstImage receives the inverted pixels. No image is created and nothing is returned.
		NResult.check(LIBRARY.NrgbipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

	/**
	 * Inverts pixels of the source image, replacing original pixels values.
	 * @param image Source image.
	 */
	public static void invertSame(NRGBImage image) {
		if (image == null) throw new NullPointerException("image");
		// Pixels of image are overwritten in place.
		NResult.check(LIBRARY.NrgbipInvertSame(image.getHandle()));
	}

	/**
	 * Adjusts brightness and contrast of the source image.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
	 * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
	 * @return Adjusted image.
	 */
	public static NRGBImage adjustBrightnessContrast(NRGBImage image, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(LIBRARY.NrgbipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert. The handle is freed here only when it could not be
			// wrapped.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Adjusts brightness and contrast of the source image and put resulting image to the destination image.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param dstImage An <see cref="NRGBImage"/> to put result. 
	 * This image must be already allocated of the same size as the 
	 * <see cref="image"/>.
	 * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
	 * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
	 */
	public static void adjustBrightnessContrast(NRGBImage image, NRGBImage dstImage, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		if (dstImage == null) throw new NullPointerException("dstImage");
		// dstImage goes second, matching the native order.
		NResult.check(LIBRARY.NrgbipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

	/**
	 * Adjusts brightness and contrast of the source image replacing original pixel values.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
	 * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
	 */
	public static void adjustBrightnessContrastSame(NRGBImage image, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		// Pixels of image are overwritten in place.
		NResult.check(LIBRARY.NrgbipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

	/**
	 * Adjusts channels of the source image.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param redBrightness A double precision floating-point value in range [-1, 1] which specifies red 
	 * 		channel brightness to adjust.
	 * @param redContrast A double precision floating-point value in range [-1, 1] which specifies red
	 * 		channel contrast to adjust.
	 * @param greenBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		green channel brightness to adjust.
	 * @param greenContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		green channel contrast to adjust.
	 * @param blueBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		blue channel brightness to adjust.
	 * @param blueContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		blue channel contrast to adjust.
	 * @return Adjusted image.
	 */
	public static NRGBImage adjustBrightnessContrast(NRGBImage image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		// This overload differs from the two-double one only by argument count. Passing two
		// doubles instead of six selects the whole-image adjustment.
		if (image == null) throw new NullPointerException("image");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// Each Java overload maps to the AdjustChannels export with the six values in the same
		// order.
		NResult.check(LIBRARY.NrgbipAdjustChannelsBrightnessContrast(image.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Adjusts channels of the source image and put the resulting image to the destination image.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param dstImage An <see cref="NRGBImage"/> to put result. This image must be already allocated of 
	 * 				the same size as the <see cref="image"/>.
	 * @param redBrightness A double precision floating-point value in range [-1, 1] which specifies red 
	 * 		channel brightness to adjust.
	 * @param redContrast A double precision floating-point value in range [-1, 1] which specifies red
	 * 		channel contrast to adjust.
	 * @param greenBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		green channel brightness to adjust.
	 * @param greenContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		green channel contrast to adjust.
	 * @param blueBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		blue channel brightness to adjust.
	 * @param blueContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		blue channel contrast to adjust.
	 */
	public static void adjustBrightnessContrast(NRGBImage image, NRGBImage dstImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) throw new NullPointerException("image");
		if (dstImage == null) throw new NullPointerException("dstImage");
		// dstImage goes second, matching the native order.
		NResult.check(LIBRARY.NrgbipAdjustChannelsBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	/**
	 * Adjusts channels of the source image replacing original pixel values.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param redBrightness A double precision floating-point value in range [-1, 1] which specifies red 
	 * 		channel brightness to adjust.
	 * @param redContrast A double precision floating-point value in range [-1, 1] which specifies red
	 * 		channel contrast to adjust.
	 * @param greenBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		green channel brightness to adjust.
	 * @param greenContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		green channel contrast to adjust.
	 * @param blueBrightness A double precision floating-point value in range [-1, 1] which specifies 
	 * 		blue channel brightness to adjust.
	 * @param blueContrast A double precision floating-point value in range [-1, 1] which specifies
	 * 		blue channel contrast to adjust.
	 */
	public static void adjustBrightnessContrastSame(NRGBImage image, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) throw new NullPointerException("image");
		// Pixels of image are overwritten in place, with each channel adjusted by its own pair of
		// values.
		NResult.check(LIBRARY.NrgbipAdjustChannelsBrightnessContrastSame(image.getHandle(), redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	/**
	 * Transforms source image color according to the specified color matrix.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param colorMatrix Color matrix values which define the rule of color transformation.
	 * @return Image resulting after color matrix transformation.
	 */
	public static NRGBImage colorMatrixTransform(NRGBImage image, double[] colorMatrix) {
		if (image == null) throw new NullPointerException("image");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The matrix is forwarded as given. The native side defines how its elements map onto the
		// color channels.
		NResult.check(LIBRARY.NrgbipColorMatrixTransform(image.getHandle(), colorMatrix, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Transforms source image color according to the specified color matrix.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param colorMatrix Color matrix values which define the rule of color transformation.
	 * @param resultImage An <see cref="NRGBImage"/> to put result image. This image must be already allocated of the same size as the <see cref="image"/>.
	 */
	public static void colorMatrixTransform(NRGBImage image, double[] colorMatrix, NRGBImage resultImage) {
		if (image == null) throw new NullPointerException("image");
		// The native Dst function takes the result image before the matrix, the reverse of this
		// method's parameter order. The arguments must be swapped when forwarding.
		NResult.check(LIBRARY.NrgbipColorMatrixTransformDst(image.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * Transforms source image color according to the specified color matrix, replacing original pixel values.
	 * @param image An <see cref="NRGBImage"/> to process.
	 * @param colorMatrix Color matrix values which define the rule of color transformation.
	 */
	public static void colorMatrixTransformSame(NRGBImage image, double[] colorMatrix) {
		if (image == null) throw new NullPointerException("image");
		// The transformed colors replace the pixels of image, so keep a copy if the original is
		// needed.
		NResult.check(LIBRARY.NrgbipColorMatrixTransformSame(image.getHandle(), colorMatrix));
	}

	/**
	 * Alpha-blends two images.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param alpha A double precision floating-point value in range [0, 1] which defines the transparency of second image.
	 * @return Result of alpha-blending.
	 */
	public static NRGBImage alphaBlend(NRGBImage imageA, NImage imageB, double alpha) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// alpha is forwarded unchanged after both image handles.
		NResult.check(LIBRARY.NrgbipAlphaBlend(imageA.getHandle(), imageB.getHandle(), alpha, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Alpha-blends two images and puts the result to the result image.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param alpha A double precision floating-point value in range [0, 1] which defines the transparency of second image.
	 * @param resultImage The result of alpha-blending.
	 */
	public static void alphaBlend(NRGBImage imageA, NImage imageB, double alpha, NRGBImage resultImage) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		if (resultImage == null) throw new NullPointerException("resultImage");
		// The native order puts resultImage before alpha, while the public signature takes alpha
		// first and resultImage last.
		NResult.check(LIBRARY.NrgbipAlphaBlendDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), alpha));
	}

	/**
	 * Alpha-blends two images. Original pixel values are overwritten by the result.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param alpha A double precision floating-point value in range [0, 1] which defines the transparency of second image.
	 */
	public static void alphaBlendSame(NRGBImage imageA, NImage imageB, double alpha) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		// The result is written over imageA, the base image.
		NResult.check(LIBRARY.NrgbipAlphaBlendSame(imageA.getHandle(), imageB.getHandle(), alpha));
	}

	/**
	 * Alpha-blends two images.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param r A double precision floating-point value in range [0, 1] which defines red channel of the <see cref="imageB"/>.
	 * @param g A double precision floating-point value in range [0, 1] which defines green channel of the <see cref="imageB"/>.
	 * @param b A double precision floating-point value in range [0, 1] which defines blue channel of the <see cref="imageB"/>.
	 * @param a A double precision floating-point value in range [0, 1] which defines the transparency of <see cref="imageB"/>.
	 * @return Result of alpha-blending.
	 */
	public static NRGBImage alphaBlend(NRGBImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The color values are forwarded in r, g, b, a order after the two image handles.
		NResult.check(LIBRARY.NrgbipAlphaBlendColor(imageA.getHandle(), imageB.getHandle(), r, g, b, a, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Alpha-blends two images and puts the result to the result image.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param r A double precision floating-point value in range [0, 1] which defines red channel of <see cref="imageB"/>.
	 * @param g A double precision floating-point value in range [0, 1] which defines green channel of <see cref="imageB"/>.
	 * @param b A double precision floating-point value in range [0, 1] which defines blue channel of <see cref="imageB"/>.
	 * @param a A double precision floating-point value in range [0, 1] which defines the transparency of <see cref="imageB"/>.
	 * @param resultImage The result of alpha-blending.
	 */
	public static void alphaBlend(NRGBImage imageA, NImage imageB, double r, double g, double b, double a, NRGBImage resultImage) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		if (resultImage == null) throw new NullPointerException("resultImage");
		// resultImage comes before the four color values in the native call, although the public
		// method takes it last.
		NResult.check(LIBRARY.NrgbipAlphaBlendColorDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), r, g, b, a));
	}

	/**
	 * Alpha-blends two images. Original pixel values are overwritten by the result.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param r A double precision floating-point value in range [0, 1] which defines red channel of the 
	 * 		<see cref="imageB"/>.
	 * @param g A double precision floating-point value in range [0, 1] which defines green channel of the 
	 * 		<see cref="imageB"/>.
	 * @param b A double precision floating-point value in range [0, 1] which defines blue channel of the 
	 * 		<see cref="imageB"/>.
	 * @param a A double precision floating-point value in range [0, 1] which defines the transparency of 
	 * 		<see cref="imageB"/>.
	 */
	public static void alphaBlendSame(NRGBImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		// The result is written over imageA, the base image.
		NResult.check(LIBRARY.NrgbipAlphaBlendColorSame(imageA.getHandle(), imageB.getHandle(), r, g, b, a));
	}

	/**
	 * Alpha-blends two images.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param colorMatrix Color matrix values which define color transformations
	 * 		for <see cref="imageB"/> before alpha-blending.
	 * @return Result of alpha-blending.
	 */
	public static NRGBImage alphaBlend(NRGBImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		NRGBImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// This overload is told apart from the plain alpha blend only by its double[] parameter.
		// Passing a single double selects the alpha version instead.
		NResult.check(LIBRARY.NrgbipAlphaBlendColorMatrix(imageA.getHandle(), imageB.getHandle(), colorMatrix, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert.
			value = NImage.fromHandle(hValue);
		} finally {
			if (value == null) {
				NObject.free(hValue);
			}
		}
		return value;
	}

	/**
	 * Alpha-blends two images and puts the result to the result image.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param colorMatrix Color matrix values which define color transformations
	 * 		for <see cref="imageB"/> before alpha-blending.
	 * @param resultImage The result of alpha-blending.
	 */
	public static void alphaBlend(NRGBImage imageA, NImage imageB, double[] colorMatrix, NRGBImage resultImage) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		if (resultImage == null) throw new NullPointerException("resultImage");
		// resultImage comes before the matrix natively, the reverse of the public parameter order.
		NResult.check(LIBRARY.NrgbipAlphaBlendColorMatrixDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * Alpha-blends two images. Original pixel values are overwritten by the result.
	 * @param imageA An <see cref="NRGBImage"/> which defines the base of alpha-blending.
	 * @param imageB An <see cref="NImage"/> which defines color to alpha-blend source image with.
	 * @param colorMatrix Color matrix values which define color transformations
	 * 		for <see cref="imageB"/> before alpha-blending.
	 */
	public static void alphaBlendSame(NRGBImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) throw new NullPointerException("imageA");
		if (imageB == null) throw new NullPointerException("imageB");
		// The result is written over imageA after imageB is transformed by the matrix and blended.
		NResult.check(LIBRARY.NrgbipAlphaBlendColorMatrixSame(imageA.getHandle(), imageB.getHandle(), colorMatrix));
	}
}
