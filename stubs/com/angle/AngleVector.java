// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

public class AngleVector {
	public float mX, mY;

	public AngleVector() {
	}

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}

	public float distance(float x, float y) {
		return distance(mX, mY, x, y);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}
}
