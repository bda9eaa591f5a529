package com.pelnenor.images.processing;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Dimension;

/**
 * This class provides common and useful grayscale image processing.
 */
public final class NGIP {

	/**
	 * The native library is loaded once, when the class is initialized, and the proxy is shared by
	 * every method. If loading fails, class initialization fails and no method here can be called.
	 */
	private static final Library LIBRARY = Native.loadLibrary(NMediaProc.DLL_NAME, Library.class, NCore.API_OPTIONS);

	/**
	 * Each method name must match a native export exactly, because JNA binds by name, and the
	 * parameter order must match the native signature. Every function returns a status code that
	 * is passed to NResult.check. Three forms recur: the plain one hands back a new image through
	 * an output handle, Dst writes into an image the caller allocated, and Same overwrites its
	 * input.
	 */
	private interface Library extends NLibrary {

		int NgipInvert(HNObject image, HNObjectByReference result);

		int NgipInvertDst(HNObject image, HNObject dstImage);

		int NgipInvertSame(HNObject image);

		int NgipScale(HNObject srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int interpolationMode, HNObjectByReference result);

		/**
		 * Source and destination rectangles are separate, so one call can crop the source and
		 * place the result inside a larger destination.
		 */
		int NgipScaleDst(HNObject srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, HNObject dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, int interpolationMode);

		int NgipAdjustBrightnessContrast(HNObject image, double brightness, double contrast, HNObjectByReference result);

		int NgipAdjustBrightnessContrastDst(HNObject image, HNObject dstImage, double brightness, double contrast);

		int NgipAdjustBrightnessContrastSame(HNObject image, double brightness, double contrast);

		int NgipIFFT(HNObject srcReal, HNObject srcImaginary, HNObjectByReference result);

		/**
		 * One input yields two output handles, so the wrapper must account for both if either
		 * cannot be wrapped.
		 */
		int NgipFFT(HNObject src, HNObjectByReference real, HNObjectByReference imaginary);

		int NgipApplyMaskToSpectrum(HNObject srcReal, HNObject srcImaginary, HNObject mask);

		int NgipCreateMagnitudeFromSpectrum(HNObject srcReal, HNObject srcImaginary, HNObjectByReference result);

		int NgipFFTGetOptimalSize(HNObject src, IntByReference width, IntByReference height);
    }

	/**
	 * Holds results of FFT.
	 */
	public static final class FFTResult {

		/**
		 * Only the constructor sets these. The getters return the same instances, not copies, so
		 * disposing an image obtained from a getter also disposes the one held here.
		 */
		private NImage real;
		private NImage imaginary;

		/**
		 * Private, so only fft creates a holder, and only after both halves were wrapped.
		 */
		private FFTResult(NImage real, NImage imaginary) {
			this.real = real;
			this.imaginary = imaginary;
		}

		/**
		 * Gets the resulting signal's real part (double type)
		 * @return the resulting signal's real part (double type).
		 */
		public NImage getReal() {
			return real;
		}

		/**
		 * Gets the resulting signal's imaginary (double type).
		 * @return the resulting signal's imaginary part (double type).
		 */
		public NImage getImaginary() {
			return imaginary;
		}
	}

	/**
	 * Private constructor, because this class only holds static methods and is never instantiated.
	 */
	private NGIP() {
	}

    /**
     * Creates a new image by inverting pixels of the source image.
     * @param image Source image.
     * @return Resulting inverted image.
     */
	public static NGrayscaleImage invert(NGrayscaleImage image) {
		// Null is rejected before any native call, so a null argument never reaches the library.
		if (image == null) throw new NullPointerException("image");
		NGrayscaleImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status is checked before the try block. If the native call fails, the exception is
		// thrown before any output handle is read, so there is nothing to release.
		NResult.check(LIBRARY.NgipInvert(image.getHandle(), rhValue));
		try {
			hValue = rhValue.getValue();
			// Once wrapped, the handle belongs to the returned image and is not freed here. The
			// finally block frees the raw handle only when wrapping did not complete.
			value = NImage.fromHandle(hValue);
		} finally {
			// value stays null only if getValue or fromHandle threw. The raw handle is then freed
			// and the exception carries on to the caller.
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
	public static void invert(NGrayscaleImage image, NGrayscaleImage dstImage) {
		if (image == null) throw new NullPointerException("image");
		if (dstImage == null) throw new NullPointerException("dstImage");
		// The destination must already exist. No image is created and nothing is returned.
		NResult.check(LIBRARY.NgipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

    /**
     * Inverts pixels of the source image, replacing original pixels values.
     * @param image Source image.
     */
	public static void invertSame(NGrayscaleImage image) {
		if (image == null) throw new NullPointerException("image");
		// Pixels of image are overwritten in place, so keep a copy if the original is still
		// needed.
		NResult.check(LIBRARY.NgipInvertSame(image.getHandle()));
	}

    /**
     * Scales a specified part of the source image to the destination image with given width and height.
     * Uses specified interpolation mode to calculate pixel values on resized image.
     * @param srcImage Source image.
     * @param srcLeft A 32-bit signed integer that specifies the leftmost coordinate of the source image 
	 * 	from which to scale. Valid range is non-negative values less than the width of <see cref="srcImage"/>.
     * @param srcTop A 32-bit signed integer that specifies the topmost coordinate of the source image
     * 	from which to scale. Valid range is non-negative values less than the height of <see cref="srcImage"/>.
     * @param srcWidth A 32-bit signed integer that specifies the width of source image part to scale. 
	 * 	Valid range is non-negative values, and <see cref="srcLeft"/> + <see cref="srcWidth"/> should be 
	 * 	less than or equal to width of source image.
     * @param srcHeight A 32-bit signed integer that specifies the height of source image part to scale. 
	 * 	Valid range is non-negative values, and <see cref="srcTop"/> + <see cref="srcHeight"/> should be 
	 * 	less than or equal to height of source image.
     * @param dstWidth A 32-bit signed integer that specifies the output width.
     * @param dstHeight A 32-bit signed integer that specifies the output height.
     * @param interpolationMode A member of <see cref="InterpolationMode"/> enumeration that specifies the
     * 	interpolation mode to use when resizing.
     * @return Resulting resized image.
     */
	public static NGrayscaleImage scale(NGrayscaleImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int interpolationMode) {
		if (srcImage == null) throw new NullPointerException("srcImage");
		NGrayscaleImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The rectangle values go to the native call as given. The documented ranges apply there.
		NResult.check(LIBRARY.NgipScale(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstWidth, dstHeight, interpolationMode, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert. The handle is freed here only if it could not be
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
     * Scales whole source image into destination image with given width and height.
     * Uses specified interpolation mode to calculate pixel values on resized image.
     * @param srcImage Source image.
     * @param dstWidth A 32-bit signed integer that specifies the output width.
     * @param dstHeight A 32-bit signed integer that specifies the output height.
     * @param interpolationMode A member of <see cref="InterpolationMode"/> enumeration that specifies the
     *      interpolation mode to use when resizing.
     * @return Resulting resized image.
     */
	public static NGrayscaleImage scale(NGrayscaleImage srcImage, int dstWidth, int dstHeight, int interpolationMode) {
		// The null check must come first because the source size is read here. For example, a
		// 640x480 source becomes the rectangle (0, 0, 640, 480).
		if (srcImage == null) throw new NullPointerException("srcImage");
		return scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstWidth, dstHeight, interpolationMode);
	}

    /**
     * Scales a specified part of the source image to the destination image to the specified rectangle 
     * coordinates and with given width and height. Uses specified interpolation mode to calculate pixel 
     * values on resized image.
     * @param srcImage Source image.
     * @param srcLeft A 32-bit signed integer that specifies the leftmost coordinate of the source image
     *      from which to scale. Valid range is non-negative values less than the width of <see cref="srcImage"/>.
     * @param srcTop A 32-bit signed integer that specifies the topmost coordinate of the source image
     *      from which to scale. Valid range is non-negative values less than the height of <see cref="srcImage"/>.
     * @param srcWidth A 32-bit signed integer that specifies the width of source image part to scale. 
	 * 	Valid range is non-negative values, and <see cref="srcLeft"/> + <see cref="srcWidth"/> should 
	 * 	be less than or equal to width of source image.
     * @param srcHeight A 32-bit signed integer that specifies the height of source image part to scale.
     *      Valid range is non-negative values, and <see cref="srcTop"/> + <see cref="srcHeight"/> should 
	 * 	be less than or equal to height of source image.
     * @param dstImage Destination image. This image must be already allocated.
     * @param dstLeft A 32-bit signed integer that specifies the leftmost coordinate of the destination rectangle
     *      to draw into on destination image. Valid range is non-negative values less than 
	 * 	the width of <see cref="dstImage"/>.
     * @param dstTop A 32-bit signed integer that specifies the topmost coordinate of the destination rectangle
     *      to draw into on destination image. Valid range is non-negative values less than the height of <see cref="dstImage"/>.
     * @param dstWidth A 32-bit signed integer that specifies the width of the destination rectangle to draw into
     *      on destination image. Valid range is non-negative values, and <see cref="dstLeft"/> + <see cref="dstWidth"/> 
	 * 	should be less than or equal to width of destination image.
     * @param dstHeight A 32-bit signed integer that specifies the height of the destination rectangle to draw into 
	 * 	on destination image. Valid range is non-negative values, and <see cref="dstTop"/> + <see cref="dstHeight"/> 
	 * 	should be less than or equal to height of destination image.
     * @param interpolationMode A member of <see cref="InterpolationMode"/> enumeration that specifies the interpolation mode to use when resizing.
     */
	public static void scale(NGrayscaleImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, NGrayscaleImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, int interpolationMode) {
		if (srcImage == null) throw new NullPointerException("srcImage");
		if (dstImage == null) throw new NullPointerException("dstImage");
		// Both rectangles are forwarded in native order: source first, then the destination handle
		// and its rectangle.
		NResult.check(LIBRARY.NgipScaleDst(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstImage.getHandle(), dstLeft, dstTop, dstWidth, dstHeight, interpolationMode));
	}

    /**
     * Scales whole source image to the destination image to the specified rectangle coordinates and with given
     * width and height. Uses specified interpolation mode to calculate pixel values on resized image.
     * @param srcImage Source image.
     * @param dstImage Destination image. This image must be already allocated.
     * @param dstLeft A 32-bit signed integer that specifies the leftmost coordinate of the destination rectangle
     *      to draw into on destination image. Valid range is non-negative values less than the width of <see cref="dstImage"/>.
     * @param dstTop A 32-bit signed integer that specifies the topmost coordinate of the destination rectangle
     *      to draw into on destination image. Valid range is non-negative values less than the height of <see cref="dstImage"/>.
     * @param dstWidth A 32-bit signed integer that specifies the width of the destination rectangle to draw into
     *      on destination image. Valid range is non-negative values, and <see cref="dstLeft"/> + <see cref="dstWidth"/>
     *      should be less than or equal to width of destination image.
     * @param dstHeight A 32-bit signed integer that specifies the height of the destination rectangle to draw into 
	 * 	on destination image. Valid range is non-negative values, and <see cref="dstTop"/> + <see cref="dstHeight"/> 
	 * 	should be less than or equal to height of destination image.
     * @param interpolationMode A member of <see cref="InterpolationMode"/> enumeration that specifies the interpolation mode to use when resizing.
     */
	public static void scale(NGrayscaleImage srcImage, NGrayscaleImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, int interpolationMode) {
		// The whole source is used. For example, a 320x240 image is read as (0, 0, 320, 240) and
		// drawn into the given destination rectangle.
		scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstImage, dstLeft, dstTop, dstWidth, dstHeight, interpolationMode);
	}

    /**
     * Adjusts brightness and contrast of the source image.
     * @param image An <see cref="NGrayscaleImage"/> to process.
     * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
     * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
     * @return Adjusted image.
     */
	public static NGrayscaleImage adjustBrightnessContrast(NGrayscaleImage image, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		NGrayscaleImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(LIBRARY.NgipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
		try {
			hValue = rhValue.getValue();
			// Same release rule as invert. A wrapped result is owned by the returned image.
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
     * @param image An <see cref="NGrayscaleImage"/> to process.
     * @param dstImage An <see cref="NGrayscaleImage"/> to put result. This image must be already allocated of the same
     *      size as the <see cref="image"/>.
     * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
     * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
     */
	public static void adjustBrightnessContrast(NGrayscaleImage image, NGrayscaleImage dstImage, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		if (dstImage == null) throw new NullPointerException("dstImage");
		NResult.check(LIBRARY.NgipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

    /**
     * Adjusts brightness and contrast of the source image replacing original pixel values.
     * @param image An <see cref="NGrayscaleImage"/> to process.
     * @param brightness A double precision floating-point value in range [-1, 1] which specifies brightness to adjust.
     * @param contrast A double precision floating-point value in range [-1, 1] which specifies contrast to adjust.
     */
	public static void adjustBrightnessContrastSame(NGrayscaleImage image, double brightness, double contrast) {
		if (image == null) throw new NullPointerException("image");
		NResult.check(LIBRARY.NgipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

    /**
     * Transforms frequency domain signal to spatial domain.
     * @param srcReal First input signal. This must be real part of the signal represented by double type
     * 	<see cref="NImage"/> object.
     * @param srcImaginary Second input signal. This must be imaginary part of the signal represented by 
     * 	double type <see cref="NImage"/> object.
     * @return Resulting signal.
     */
	public static NGrayscaleImage ifft(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) throw new NullPointerException("srcReal");
		if (srcImaginary == null) throw new NullPointerException("srcImaginary");
		NGrayscaleImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// The real and imaginary images are passed as one pair describing a single spectrum. The
		// result is one new grayscale image.
		NResult.check(LIBRARY.NgipIFFT(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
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
     * Transforms spatial domain signal to frequency domain with 2D FFT.
     * @param src Input signal to be transformed to frequency domain represented by byte type <see cref="NGrayscaleImage"/>.
     * @return FFT result.
     */
	public static FFTResult fft(NGrayscaleImage src) {
		if (src == null) throw new NullPointerException("src");
		FFTResult result = null;
		NImage dstReal = null;
		HNObject hDstReal = null;
		HNObjectByReference rhDstReal = new HNObjectByReference();
		NImage dstImaginary = null;
		HNObject hDstImaginary = null;
		HNObjectByReference rhDstImaginary = new HNObjectByReference();
		NResult.check(LIBRARY.NgipFFT(src.getHandle(), rhDstReal, rhDstImaginary));
		try {
			// Both raw handles are read before either is wrapped. If wrapping the real part
			// throws, the imaginary handle is already known and can still be released in the
			// finally block.
			hDstReal = rhDstReal.getValue();
			hDstImaginary = rhDstImaginary.getValue();
			dstReal = NImage.fromHandle(hDstReal);
			dstImaginary = NImage.fromHandle(hDstImaginary);
			// The holder is built last, so result is non-null only when both halves were wrapped.
			// The finally block uses that as its signal that ownership passed to the caller.
			result = new FFTResult(dstReal, dstImaginary);
		} finally {
			// Release the native results only when they could not be handed over to the caller
			if (result == null) {
				// A half that was already wrapped is disposed through its wrapper, and a half that
				// was not is freed by its raw handle. Each native image is therefore released
				// exactly once, never through both paths.
				if (dstReal == null) {
					NObject.free(hDstReal);
				} else {
					dstReal.dispose();
				}
				if (dstImaginary == null) {
					NObject.free(hDstImaginary);
				} else {
					dstImaginary.dispose();
				}
			}
		}
		return result;
	}

    /**
     * Applies mask to the signal given in frequency domain.
     * @param srcReal Source signal (real part). This must be real part of the signal represented by double
     * 	type <see cref="NImage"/> object.
     * @param srcImaginary Source signal (imaginary part). This must be imaginary part of the signal 
     * 	represented by double type <see cref="NImage"/> object.
     * @param mask Mask to be applied.
     */
	public static void applyMaskToSpectrum(NImage srcReal, NImage srcImaginary, NGrayscaleImage mask) {
		if (srcReal == null) throw new NullPointerException("srcReal");
		if (srcImaginary == null) throw new NullPointerException("srcImaginary");
		if (mask == null) throw new NullPointerException("mask");
		// No output handle is passed and nothing is returned, so the effect can only appear in the
		// images passed in.
		NResult.check(LIBRARY.NgipApplyMaskToSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), mask.getHandle()));
	}

    /**
     * Gets spectrum magnitude image from the frequency domain signal image.
     * @param srcReal Source signal (real part). This must be real part of the signal represented by double 
     * 	type <see cref="NImage"/> object.
     * @param srcImaginary Source signal (imaginary part). This must be imaginary part of the signal 
     * 	represented by double type <see cref="NImage"/> object.
     * @return Resulting image.
     */
	public static NGrayscaleImage createMagnitudeFromSpectrum(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) throw new NullPointerException("srcReal");
		if (srcImaginary == null) throw new NullPointerException("srcImaginary");
		NGrayscaleImage value = null;
		HNObject hValue = null;
		HNObjectByReference rhValue = new HNObjectByReference();
		// Takes the same real and imaginary pair as ifft and produces a new grayscale image
		// through the output handle.
		NResult.check(LIBRARY.NgipCreateMagnitudeFromSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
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
     * Gets optimal image size for FFT of given image.
     * @param src The image to retrieve optimal size.
     * @return Size of optimal image for given image.
     */
	public static Dimension fftGetOptimalSize(NImage src) {
		if (src == null) throw new NullPointerException("src");
		IntByReference rWidth = new IntByReference();
		IntByReference rHeight = new IntByReference();
		NResult.check(LIBRARY.NgipFFTGetOptimalSize(src.getHandle(), rWidth, rHeight));
		// Both references start at zero and are read only after the status check has passed. A
		// failed call therefore throws instead of returning a 0x0 size.
		return new Dimension(rWidth.getValue(), rHeight.getValue());
	}

}
