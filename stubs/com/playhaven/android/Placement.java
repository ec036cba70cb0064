/*
 * Stand-in for PlayHaven (an ad service): a named placement.
 */
package com.playhaven.android;

public class Placement {

	private final String name;

	public Placement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
