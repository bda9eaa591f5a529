/*
 * Stand-in for the native NMedia library, which can't be had here: images, whose native type
 * follows their pixel format, and the image information types.
 */
#include "nmedia.h"

#include <stdlib.h>
#include <string.h>

static void ImageDispose(NObject *object)
{
	free(((NImageObject *)object)->pixels);
}

N_DEFINE_TYPE(NImageType, "NImage", &NObjectType, ImageDispose);
N_DEFINE_TYPE(NGrayscaleImageType, "NGrayscaleImage", &NImageType, NULL);
N_DEFINE_TYPE(NRgbImageType, "NRGBImage", &NImageType, NULL);
N_DEFINE_TYPE(NImageInfoType, "NImageInfo", &NObjectType, NULL);
N_DEFINE_TYPE(TiffInfoType, "TIFFInfo", &NImageInfoType, NULL);

N_DEFINE_GETTER(NImageTypeOf, NImageType)
N_DEFINE_GETTER(NGrayscaleImageTypeOf, NGrayscaleImageType)
N_DEFINE_GETTER(NRgbImageTypeOf, NRgbImageType)
N_DEFINE_GETTER(NImageInfoTypeOf, NImageInfoType)
N_DEFINE_GETTER(TiffInfoTypeOf, TiffInfoType)

int NImageCreate(int pixelFormat, int width, int height, size_t stride, HNObject *rhValue)
{
	size_t rowSize;
	const NType *type = &NImageType;
	NImageObject *image;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (width <= 0 || height <= 0 || NPixelFormatGetRowSize(pixelFormat, width, 1, &rowSize) != N_OK) return N_E_ARGUMENT;
	if (NSampleFormatIsIndexed(pixelFormat) || NSampleFormatIsSeparated(pixelFormat)) return N_E_NOT_SUPPORTED;
	if (!stride) stride = rowSize;
	if (stride < rowSize || stride > INT32_MAX) return N_E_ARGUMENT;
	if (pixelFormat == N_GRAYSCALE_8U) type = &NGrayscaleImageType;
	else if (pixelFormat == N_RGB_8U) type = &NRgbImageType;
	image = NObjectCreate(type, sizeof(NImageObject));
	if (!image) return N_E_OUT_OF_MEMORY;
	image->pixels = calloc(height, stride);
	if (!image->pixels) {
		free(image);
		return N_E_OUT_OF_MEMORY;
	}
	image->format = pixelFormat;
	image->width = width;
	image->height = height;
	image->stride = stride;
	*rhValue = &image->header;
	return N_OK;
}

int NImageCheck(HNObject hImage, int format, NImageObject **rImage)
{
	if (!hImage) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hImage, &NImageType)) return N_E_ARGUMENT;
	*rImage = (NImageObject *)hImage;
	return !format || (*rImage)->format == format ? N_OK : N_E_ARGUMENT;
}

int NImageGetWidth(HNObject hImage, int *rValue)
{
	NImageObject *image;
	int result = NImageCheck(hImage, 0, &image);
	if (result != N_OK) return result;
	if (!rValue) return N_E_ARGUMENT_NULL;
	*rValue = image->width;
	return N_OK;
}

int NImageGetHeight(HNObject hImage, int *rValue)
{
	NImageObject *image;
	int result = NImageCheck(hImage, 0, &image);
	if (result != N_OK) return result;
	if (!rValue) return N_E_ARGUMENT_NULL;
	*rValue = image->height;
	return N_OK;
}

/* Gives the address of pixel (x, y) of an image of the format. */
static int GetPixelAddress(HNObject hImage, int format, int x, int y, void *value, uint8_t **rPixel)
{
	NImageObject *image;
	int result = NImageCheck(hImage, format, &image);
	if (result != N_OK) return result;
	if (!value) return N_E_ARGUMENT_NULL;
	if (x < 0 || y < 0 || x >= image->width || y >= image->height) return N_E_OUT_OF_RANGE;
	*rPixel = N_IMAGE_ROW(image, y) + (size_t)x * NSampleFormatGetBytesPerSample(format);
	return N_OK;
}

int NGrayscaleImageGetPixel(HNObject hImage, int x, int y, uint8_t *rValue)
{
	uint8_t *pixel;
	int result = GetPixelAddress(hImage, N_GRAYSCALE_8U, x, y, rValue, &pixel);
	if (result == N_OK) *rValue = *pixel;
	return result;
}

int NGrayscaleImageSetPixel(HNObject hImage, int x, int y, uint8_t value)
{
	uint8_t *pixel;
	int result = GetPixelAddress(hImage, N_GRAYSCALE_8U, x, y, &value, &pixel);
	if (result == N_OK) *pixel = value;
	return result;
}

int NRgbImageGetPixel(HNObject hImage, int x, int y, uint8_t *rValue)
{
	uint8_t *pixel;
	int result = GetPixelAddress(hImage, N_RGB_8U, x, y, rValue, &pixel);
	if (result == N_OK) memcpy(rValue, pixel, 3);
	return result;
}

int NRgbImageSetPixel(HNObject hImage, int x, int y, const uint8_t *value)
{
	uint8_t *pixel;
	int result = GetPixelAddress(hImage, N_RGB_8U, x, y, (void *)value, &pixel);
	if (result == N_OK) memcpy(pixel, value, 3);
	return result;
}
