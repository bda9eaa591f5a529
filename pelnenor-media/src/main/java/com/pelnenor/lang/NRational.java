package com.pelnenor.lang;

import com.sun.jna.Structure;

import java.util.List;

/**
 * A rational number, such as a frame rate or an aspect ratio.
 */
public final class NRational {

	/**
	 * The native form: numerator and denominator as C ints.
	 */
	public static final class Data extends Structure {
		public int numerator;
		public int denominator;

		@Override
		protected List<String> getFieldOrder() {
			return List.of("numerator", "denominator");
		}
	}

	private final Data data = new Data();

	public NRational() {
	}

	public NRational(int numerator, int denominator) {
		data.numerator = numerator;
		data.denominator = denominator;
	}

	public int getNumerator() {
		return data.numerator;
	}

	public int getDenominator() {
		return data.denominator;
	}

	public Data getData() {
		return data;
	}

}
