package com.pelnenor.images;

/**
 * Describes rotation type of an image.
 */
public enum NImageRotateFlipType {

	/**
	 * No rotation, no horizontal flip, and no vertical flip.
	 */
	ROTATE_NONE_FLIP_NONE(0),
	/**
	 * 90-degree rotation and no horizontal flip or vertical flip.
	 */
	ROTATE_90_FLIP_NONE(1),
	/**
	 * 180-degree rotation and no horizontal flip or vertical flip.
	 */
	ROTATE_180_FLIP_NONE(2),
	/**
	 * 270-degree rotation and no horizontal flip or vertical flip.
	 */
	ROTATE_270_FLIP_NONE(3),
	/**
	 * No rotation and a horizontal flip.
	 */
	ROTATE_NONE_FLIP_X(4),
	/**
	 * 90-degree rotation and a horizontal flip.
	 */
	ROTATE_90_FLIP_X(5),
	/**
	 * 180-degree rotation and a horizontal flip.
	 */
	ROTATE_180_FLIP_X(6),
	/**
	 * 270-degree rotation and a horizontal flip.
	 */
	ROTATE_270_FLIP_X(7),
	/**
	 * No rotation and a vertical flip.
	 */
	ROTATE_NONE_FLIP_Y(8),
	/**
	 * 90-degree rotation and a vertical flip.
	 */
	ROTATE_90_FLIP_Y(9),
	/**
	 * 180-degree rotation and a vertical flip.
	 */
	ROTATE_180_FLIP_Y(10),
	/**
	 * 270-degree rotation and a vertical flip.
	 */
	ROTATE_270_FLIP_Y(11),
	/**
	 * No rotation, a horizontal flip, and a vertical flip.
	 */
	ROTATE_NONE_FLIP_XY(12),
	/**
	 * 90-degree rotation, a horizontal flip, and a vertical flip.
	 */
	ROTATE_90_FLIP_XY(13),
	/**
	 * 180-degree rotation, a horizontal flip, and a vertical flip.
	 */
	ROTATE_180_FLIP_XY(14),
	/**
	 * 270-degree rotation, a horizontal flip, and a vertical flip.
	 */
	ROTATE_270_FLIP_XY(15);

	/**
	 * Value packs the transform: low two bits count quarter turns (0-3), adding 4 means a
	 * horizontal flip and 8 a vertical flip, so ROTATE_90_FLIP_Y is 1 + 8 = 9.
	 */
	private int value;

	private NImageRotateFlipType(int value) {
		this.value = value;
	}

	/**
	 * Returns the explicit code, not ordinal(); they agree only while the constants keep this
	 * declaration order.
	 */
	public int getValue() {
		return value;
	}

}
