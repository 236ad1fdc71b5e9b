/*
 * Float sine and cosine, computed in double through java.lang.Math.
 */
package android.util;

/**
 * Stand-in for the platform's FloatMath, which Android removed after API 22 and so is missing
 * from the API 35 classes this app compiles against. Only _ParserFloat, an old version kept so it
 * compiles, calls it; the methods it calls work on floats through java.lang.Math.
 */
public final class FloatMath {

	private FloatMath() {
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}
}
