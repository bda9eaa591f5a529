package com.pelnenor.media;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the states that can be assigned to the NMediaEndPoint::{@link NMediaEndPoint#getState() state} property that represents the
 * internal processing state of the object.
 *
 */
public enum NMediaState {

	/** Specifies that this object stopped streaming. */
	STOPPED(0),
	/** Specifies that this object is paused. */
	PAUSED(1),
	/** Specifies that this object is running. */
	RUNNING(2);

	/**
	 * The static block fills this map with every constant. get returns null for any unmapped int,
	 * for example 3.
	 */
	private static final Map<Integer, NMediaState> lookup = new HashMap<Integer, NMediaState>();

	public static NMediaState get(int value) {
		return lookup.get(value);
	}

	static {
		for (NMediaState s : EnumSet.allOf(NMediaState.class)) {
			lookup.put(s.getValue(), s);
		}
	}

	private int value;

	private NMediaState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
