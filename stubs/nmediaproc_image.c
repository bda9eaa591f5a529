/*
 * Stand-in for the native NMediaProc library, which can't be had here: grayscale (Ngip*) and RGB
 * (Nrgbip*) image processing. The Fourier transforms are handed to FFTW.
 */
#include "nmedia.h"

#include <fftw3.h>
#include <math.h>
#include <stdlib.h>

/* Processes row y of an image: count bytes of src into dst (which may be src itself). */
typedef void (*RowFunction)(const uint8_t *src, uint8_t *dst, int count, int y, const void *args);

/* Runs a row function over an image of the format in the three forms: into a new image of its
 * size handed back through rhValue when rhValue is given, else into hDst (the image itself for the
 * Same form), which must be of the same format and size. */
static int Run(HNObject hImage, int format, HNObject hDst, HNObject *rhValue, RowFunction function, const void *args)
{
	NImageObject *src, *dst;
	int result = NImageCheck(hImage, format, &src), y;
	if (result != N_OK) return result;
	if (rhValue) {
		result = NImageCreate(format, src->width, src->height, 0, &hDst);
		if (result != N_OK) return result;
		*rhValue = hDst;
	}
	result = NImageCheck(hDst, format, &dst);
	if (result != N_OK) return result;
	if (dst->width != src->width || dst->height != src->height) return N_E_ARGUMENT;
	for (y = 0; y < src->height; y++) {
		function(N_IMAGE_ROW(src, y), N_IMAGE_ROW(dst, y), src->width * (int)NSampleFormatGetBytesPerSample(format), y, args);
	}
	return N_OK;
}

static uint8_t ToByte(double value)
{
	return value <= 0 ? 0 : value >= 255 ? 255 : (uint8_t)lround(value);
}

/* Maps each byte through the table of its channel: byte i of a row is channel i % 3 of an RGB
 * pixel; grayscale images have three equal tables. */
static void LookUp(const uint8_t *src, uint8_t *dst, int count, int y, const void *args)
{
	const uint8_t (*tables)[256] = args;
	int i;
	for (i = 0; i < count; i++) {
		dst[i] = tables[i % 3][src[i]];
	}
}

static int Invert(HNObject hImage, int format, HNObject hDst, HNObject *rhValue)
{
	uint8_t tables[3][256];
	int i;
	for (i = 0; i < 3 * 256; i++) {
		tables[i / 256][i % 256] = 255 - i % 256;
	}
	return Run(hImage, format, hDst, rhValue, LookUp, tables);
}

/* Brightness and contrast of each channel, red, green and blue, each in [-1, 1]: contrast
 * stretches around 128 by tan((contrast + 1) pi / 4) (0 at -1, 1 at 0, without bound at 1),
 * then brightness shifts by up to 255. */
static int BrightnessContrast(HNObject hImage, int format, HNObject hDst, HNObject *rhValue, double redBrightness,
	double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast)
{
	const double values[3][2] = { { redBrightness, redContrast }, { greenBrightness, greenContrast }, { blueBrightness, blueContrast } };
	uint8_t tables[3][256];
	int c, v;
	for (c = 0; c < 3; c++) {
		double brightness = values[c][0], contrast = values[c][1];
		if (!(brightness >= -1 && brightness <= 1 && contrast >= -1 && contrast <= 1)) return N_E_ARGUMENT;
		for (v = 0; v < 256; v++) {
			tables[c][v] = ToByte((v - 128) * tan((contrast + 1) * M_PI / 4) + 128 + 255 * brightness);
		}
	}
	return Run(hImage, format, hDst, rhValue, LookUp, tables);
}

typedef struct {
	const double *matrix;
	/* The image whose colours go through the matrix: the source itself for a plain transform. */
	const NImageObject *imageB;
	int blend;
} ColorMatrixArgs;

/* Applies the 4x4 row-major matrix to (R, G, B, 1) of imageB's pixels (a grayscale one read as
 * R = G = B), channels in [0, 1], giving R', G', B', A' clamped to [0, 1]. A transform keeps
 * R'G'B'; a blend lays them over the source with alpha A'. */
static void ColorMatrixRow(const uint8_t *src, uint8_t *dst, int count, int y, const void *args)
{
	const ColorMatrixArgs *a = args;
	const uint8_t *rowB = N_IMAGE_ROW(a->imageB, y);
	int grayB = a->imageB->format == N_GRAYSCALE_8U, x, i, c;
	for (x = 0; x < count / 3; x++) {
		const uint8_t *pixelB = grayB ? rowB + x : rowB + 3 * x;
		double in[4] = { pixelB[0] / 255.0, pixelB[grayB ? 0 : 1] / 255.0, pixelB[grayB ? 0 : 2] / 255.0, 1 }, out[4], alpha;
		for (i = 0; i < 4; i++) {
			const double *row = a->matrix + 4 * i;
			out[i] = fmin(fmax(row[0] * in[0] + row[1] * in[1] + row[2] * in[2] + row[3] * in[3], 0), 1);
		}
		alpha = a->blend ? out[3] : 1;
		for (c = 0; c < 3; c++) {
			dst[3 * x + c] = ToByte(255 * alpha * out[c] + (1 - alpha) * src[3 * x + c]);
		}
	}
}

/* The one colour-matrix function: a transform of the RGB image hImage (hImageB the same image,
 * blend 0) or a blend of hImageB (GRAYSCALE_8U or RGB_8U of its size) over it. */
static int ColorMatrix(HNObject hImage, HNObject hImageB, int blend, const double *matrix, HNObject hDst, HNObject *rhValue)
{
	NImageObject *image, *imageB;
	ColorMatrixArgs args = { matrix, NULL, blend };
	int result = NImageCheck(hImage, N_RGB_8U, &image);
	if (result == N_OK) result = NImageCheck(hImageB, 0, &imageB);
	if (result != N_OK) return result;
	if (!matrix) return N_E_ARGUMENT_NULL;
	if ((imageB->format != N_GRAYSCALE_8U && imageB->format != N_RGB_8U) || imageB->width != image->width
		|| imageB->height != image->height) return N_E_ARGUMENT;
	args.imageB = imageB;
	return Run(hImage, N_RGB_8U, hDst, rhValue, ColorMatrixRow, &args);
}

/* A blend through diag(r, g, b, a): imageB's channels scaled by r, g and b, laid over with alpha a. */
static int BlendColor(HNObject hImageA, HNObject hImageB, double r, double g, double b, double a, HNObject hDst, HNObject *rhValue)
{
	const double matrix[16] = { r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 0, a };
	return ColorMatrix(hImageA, hImageB, 1, matrix, hDst, rhValue);
}

/* Defines the invert and brightness/contrast exports of images of the format, in their three forms. */
#define DEFINE_INVERT_AND_BRIGHTNESS_CONTRAST(prefix, format) \
	int prefix##Invert(HNObject hImage, HNObject *rhValue) { return Invert(hImage, format, NULL, rhValue); } \
	int prefix##InvertDst(HNObject hImage, HNObject hDst) { return Invert(hImage, format, hDst, NULL); } \
	int prefix##InvertSame(HNObject hImage) { return Invert(hImage, format, hImage, NULL); } \
	int prefix##AdjustBrightnessContrast(HNObject hImage, double brightness, double contrast, HNObject *rhValue) \
	{ \
		return BrightnessContrast(hImage, format, NULL, rhValue, brightness, contrast, brightness, contrast, brightness, contrast); \
	} \
	int prefix##AdjustBrightnessContrastDst(HNObject hImage, HNObject hDst, double brightness, double contrast) \
	{ \
		return BrightnessContrast(hImage, format, hDst, NULL, brightness, contrast, brightness, contrast, brightness, contrast); \
	} \
	int prefix##AdjustBrightnessContrastSame(HNObject hImage, double brightness, double contrast) \
	{ \
		return BrightnessContrast(hImage, format, hImage, NULL, brightness, contrast, brightness, contrast, brightness, contrast); \
	}

DEFINE_INVERT_AND_BRIGHTNESS_CONTRAST(Ngip, N_GRAYSCALE_8U)
DEFINE_INVERT_AND_BRIGHTNESS_CONTRAST(Nrgbip, N_RGB_8U)

static int IsRectIn(const NImageObject *image, int left, int top, int width, int height)
{
	return left >= 0 && top >= 0 && width > 0 && height > 0 && width <= image->width - left && height <= image->height - top;
}

/* Maps destination position i (of dstLength) to a source position (of srcLength), pixel centres
 * aligned, clamped to the source. */
static double SourcePosition(int i, int dstLength, int srcLength)
{
	return fmin(fmax((i + 0.5) * srcLength / dstLength - 0.5, 0), srcLength - 1);
}

int NgipScaleDst(HNObject hSrc, int srcLeft, int srcTop, int srcWidth, int srcHeight, HNObject hDst, int dstLeft, int dstTop,
	int dstWidth, int dstHeight, int interpolationMode)
{
	NImageObject *src, *dst;
	int result = NImageCheck(hSrc, N_GRAYSCALE_8U, &src), x, y;
	if (result == N_OK) result = NImageCheck(hDst, N_GRAYSCALE_8U, &dst);
	if (result != N_OK) return result;
	if (!IsRectIn(src, srcLeft, srcTop, srcWidth, srcHeight) || !IsRectIn(dst, dstLeft, dstTop, dstWidth, dstHeight)
		|| (interpolationMode != 0 && interpolationMode != 1)) return N_E_ARGUMENT;
	for (y = 0; y < dstHeight; y++) {
		double sy = SourcePosition(y, dstHeight, srcHeight), fy = sy - (int)sy;
		/* nearest: the source pixel the destination pixel's centre falls in */
		const uint8_t *nearest = N_IMAGE_ROW(src, srcTop + (int)((y + 0.5) * srcHeight / dstHeight)) + srcLeft;
		const uint8_t *row0 = N_IMAGE_ROW(src, srcTop + (int)sy) + srcLeft, *row1 = (int)sy + 1 < srcHeight ? row0 + src->stride : row0;
		uint8_t *out = N_IMAGE_ROW(dst, dstTop + y) + dstLeft;
		for (x = 0; x < dstWidth; x++) {
			double sx = SourcePosition(x, dstWidth, srcWidth), fx = sx - (int)sx;
			int x0 = (int)sx, x1 = x0 + 1 < srcWidth ? x0 + 1 : x0;
			out[x] = interpolationMode == 0 ? nearest[(int)((x + 0.5) * srcWidth / dstWidth)]
				: ToByte((1 - fy) * ((1 - fx) * row0[x0] + fx * row0[x1]) + fy * ((1 - fx) * row1[x0] + fx * row1[x1]));
		}
	}
	return N_OK;
}

int NgipScale(HNObject hSrc, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int interpolationMode,
	HNObject *rhValue)
{
	HNObject hDst;
	int result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	result = NImageCreate(N_GRAYSCALE_8U, dstWidth, dstHeight, 0, &hDst);
	if (result != N_OK) return result;
	result = NgipScaleDst(hSrc, srcLeft, srcTop, srcWidth, srcHeight, hDst, 0, 0, dstWidth, dstHeight, interpolationMode);
	if (result == N_OK) *rhValue = hDst;
	else NObjectUnref(hDst);
	return result;
}

#define SPECTRUM(image, x, y) (((double *)N_IMAGE_ROW(image, y))[x])

/* Checks a spectrum: real and imaginary GRAYSCALE_64F images of one size. */
static int CheckSpectrum(HNObject hReal, HNObject hImaginary, NImageObject **rReal, NImageObject **rImaginary)
{
	int result = NImageCheck(hReal, N_GRAYSCALE_64F, rReal);
	if (result == N_OK) result = NImageCheck(hImaginary, N_GRAYSCALE_64F, rImaginary);
	if (result != N_OK) return result;
	return (*rReal)->width == (*rImaginary)->width && (*rReal)->height == (*rImaginary)->height ? N_OK : N_E_ARGUMENT;
}

/* Runs FFTW's 2D transform in the direction sign over data, height rows of width values, in place. */
static void Transform(fftw_complex *data, int width, int height, int sign)
{
	fftw_plan plan = fftw_plan_dft_2d(height, width, data, data, sign, FFTW_ESTIMATE);
	fftw_execute(plan);
	fftw_destroy_plan(plan);
}

int NgipFFT(HNObject hSrc, HNObject *rhReal, HNObject *rhImaginary)
{
	NImageObject *src, *real, *imaginary;
	HNObject hReal = NULL, hImaginary = NULL;
	fftw_complex *data;
	int result = NImageCheck(hSrc, N_GRAYSCALE_8U, &src), x, y;
	if (result != N_OK) return result;
	if (!rhReal || !rhImaginary) return N_E_ARGUMENT_NULL;
	data = fftw_alloc_complex((size_t)src->width * src->height);
	result = data ? NImageCreate(N_GRAYSCALE_64F, src->width, src->height, 0, &hReal) : N_E_OUT_OF_MEMORY;
	if (result == N_OK) result = NImageCreate(N_GRAYSCALE_64F, src->width, src->height, 0, &hImaginary);
	if (result != N_OK) {
		if (hReal) NObjectUnref(hReal);
		fftw_free(data);
		return result;
	}
	for (y = 0; y < src->height; y++) {
		for (x = 0; x < src->width; x++) {
			data[(size_t)y * src->width + x][0] = N_IMAGE_ROW(src, y)[x];
			data[(size_t)y * src->width + x][1] = 0;
		}
	}
	Transform(data, src->width, src->height, FFTW_FORWARD);
	real = (NImageObject *)hReal;
	imaginary = (NImageObject *)hImaginary;
	for (y = 0; y < src->height; y++) {
		for (x = 0; x < src->width; x++) {
			SPECTRUM(real, x, y) = data[(size_t)y * src->width + x][0];
			SPECTRUM(imaginary, x, y) = data[(size_t)y * src->width + x][1];
		}
	}
	fftw_free(data);
	*rhReal = hReal;
	*rhImaginary = hImaginary;
	return N_OK;
}

int NgipIFFT(HNObject hReal, HNObject hImaginary, HNObject *rhValue)
{
	NImageObject *real, *imaginary, *image;
	HNObject hImage;
	fftw_complex *data;
	int result = CheckSpectrum(hReal, hImaginary, &real, &imaginary), x, y;
	if (result != N_OK) return result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	data = fftw_alloc_complex((size_t)real->width * real->height);
	if (!data) return N_E_OUT_OF_MEMORY;
	result = NImageCreate(N_GRAYSCALE_8U, real->width, real->height, 0, &hImage);
	if (result != N_OK) {
		fftw_free(data);
		return result;
	}
	for (y = 0; y < real->height; y++) {
		for (x = 0; x < real->width; x++) {
			data[(size_t)y * real->width + x][0] = SPECTRUM(real, x, y);
			data[(size_t)y * real->width + x][1] = SPECTRUM(imaginary, x, y);
		}
	}
	Transform(data, real->width, real->height, FFTW_BACKWARD);
	image = (NImageObject *)hImage;
	for (y = 0; y < real->height; y++) {
		for (x = 0; x < real->width; x++) {
			N_IMAGE_ROW(image, y)[x] = ToByte(data[(size_t)y * real->width + x][0] / ((double)real->width * real->height));
		}
	}
	fftw_free(data);
	*rhValue = hImage;
	return N_OK;
}

/* The value of frequency (u, v) of a spectrum width x height stands at ((u + width / 2) mod width,
 * (v + height / 2) mod height) of a centred image. */
#define CENTRED(image, u, v) (N_IMAGE_ROW(image, ((v) + (image)->height / 2) % (image)->height)[((u) + (image)->width / 2) % (image)->width])

int NgipApplyMaskToSpectrum(HNObject hReal, HNObject hImaginary, HNObject hMask)
{
	NImageObject *real, *imaginary, *mask;
	int result = CheckSpectrum(hReal, hImaginary, &real, &imaginary), u, v;
	if (result == N_OK) result = NImageCheck(hMask, N_GRAYSCALE_8U, &mask);
	if (result != N_OK) return result;
	if (mask->width != real->width || mask->height != real->height) return N_E_ARGUMENT;
	for (v = 0; v < real->height; v++) {
		for (u = 0; u < real->width; u++) {
			SPECTRUM(real, u, v) *= CENTRED(mask, u, v) / 255.0;
			SPECTRUM(imaginary, u, v) *= CENTRED(mask, u, v) / 255.0;
		}
	}
	return N_OK;
}

/* log(1 + |F|) scaled to 0..255 by its maximum, the zero frequency at the centre. */
int NgipCreateMagnitudeFromSpectrum(HNObject hReal, HNObject hImaginary, HNObject *rhValue)
{
	NImageObject *real, *imaginary;
	HNObject hImage;
	double max = 0;
	int result = CheckSpectrum(hReal, hImaginary, &real, &imaginary), u, v;
	if (result != N_OK) return result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	result = NImageCreate(N_GRAYSCALE_8U, real->width, real->height, 0, &hImage);
	if (result != N_OK) return result;
	for (v = 0; v < real->height; v++) {
		for (u = 0; u < real->width; u++) {
			max = fmax(max, log1p(hypot(SPECTRUM(real, u, v), SPECTRUM(imaginary, u, v))));
		}
	}
	for (v = 0; v < real->height && max > 0; v++) {
		for (u = 0; u < real->width; u++) {
			CENTRED((NImageObject *)hImage, u, v) = ToByte(255 * log1p(hypot(SPECTRUM(real, u, v), SPECTRUM(imaginary, u, v))) / max);
		}
	}
	*rhValue = hImage;
	return N_OK;
}

/* The least n >= length of the form 2^a 3^b 5^c 7^d. */
static int OptimalLength(int length)
{
	static const int primes[] = { 2, 3, 5, 7 };
	int n, rest, i;
	for (n = length;; n++) {
		for (rest = n, i = 0; i < 4; i++) {
			while (rest % primes[i] == 0) rest /= primes[i];
		}
		if (rest == 1) return n;
	}
}

int NgipFFTGetOptimalSize(HNObject hSrc, int *rWidth, int *rHeight)
{
	NImageObject *src;
	int result = NImageCheck(hSrc, 0, &src);
	if (result != N_OK) return result;
	if (!rWidth || !rHeight) return N_E_ARGUMENT_NULL;
	*rWidth = OptimalLength(src->width);
	*rHeight = OptimalLength(src->height);
	return N_OK;
}

int NrgbipAdjustChannelsBrightnessContrast(HNObject hImage, double redBrightness, double redContrast, double greenBrightness,
	double greenContrast, double blueBrightness, double blueContrast, HNObject *rhValue)
{
	return BrightnessContrast(hImage, N_RGB_8U, NULL, rhValue, redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast);
}

int NrgbipAdjustChannelsBrightnessContrastDst(HNObject hImage, HNObject hDst, double redBrightness, double redContrast,
	double greenBrightness, double greenContrast, double blueBrightness, double blueContrast)
{
	return BrightnessContrast(hImage, N_RGB_8U, hDst, NULL, redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast);
}

int NrgbipAdjustChannelsBrightnessContrastSame(HNObject hImage, double redBrightness, double redContrast, double greenBrightness,
	double greenContrast, double blueBrightness, double blueContrast)
{
	return BrightnessContrast(hImage, N_RGB_8U, hImage, NULL, redBrightness, redContrast, greenBrightness, greenContrast, blueBrightness, blueContrast);
}

int NrgbipColorMatrixTransform(HNObject hImage, const double *colorMatrix, HNObject *rhValue)
{
	return ColorMatrix(hImage, hImage, 0, colorMatrix, NULL, rhValue);
}

int NrgbipColorMatrixTransformDst(HNObject hImage, HNObject hResult, const double *colorMatrix)
{
	return ColorMatrix(hImage, hImage, 0, colorMatrix, hResult, NULL);
}

int NrgbipColorMatrixTransformSame(HNObject hImage, const double *colorMatrix)
{
	return ColorMatrix(hImage, hImage, 0, colorMatrix, hImage, NULL);
}

int NrgbipAlphaBlend(HNObject hImageA, HNObject hImageB, double alpha, HNObject *rhValue)
{
	return BlendColor(hImageA, hImageB, 1, 1, 1, alpha, NULL, rhValue);
}

int NrgbipAlphaBlendDst(HNObject hImageA, HNObject hImageB, HNObject hResult, double alpha)
{
	return BlendColor(hImageA, hImageB, 1, 1, 1, alpha, hResult, NULL);
}

int NrgbipAlphaBlendSame(HNObject hImageA, HNObject hImageB, double alpha)
{
	return BlendColor(hImageA, hImageB, 1, 1, 1, alpha, hImageA, NULL);
}

int NrgbipAlphaBlendColor(HNObject hImageA, HNObject hImageB, double r, double g, double b, double a, HNObject *rhValue)
{
	return BlendColor(hImageA, hImageB, r, g, b, a, NULL, rhValue);
}

int NrgbipAlphaBlendColorDst(HNObject hImageA, HNObject hImageB, HNObject hResult, double r, double g, double b, double a)
{
	return BlendColor(hImageA, hImageB, r, g, b, a, hResult, NULL);
}

int NrgbipAlphaBlendColorSame(HNObject hImageA, HNObject hImageB, double r, double g, double b, double a)
{
	return BlendColor(hImageA, hImageB, r, g, b, a, hImageA, NULL);
}

int NrgbipAlphaBlendColorMatrix(HNObject hImageA, HNObject hImageB, const double *colorMatrix, HNObject *rhValue)
{
	return ColorMatrix(hImageA, hImageB, 1, colorMatrix, NULL, rhValue);
}

int NrgbipAlphaBlendColorMatrixDst(HNObject hImageA, HNObject hImageB, HNObject hResult, const double *colorMatrix)
{
	return ColorMatrix(hImageA, hImageB, 1, colorMatrix, hResult, NULL);
}

int NrgbipAlphaBlendColorMatrixSame(HNObject hImageA, HNObject hImageB, const double *colorMatrix)
{
	return ColorMatrix(hImageA, hImageB, 1, colorMatrix, hImageA, NULL);
}
