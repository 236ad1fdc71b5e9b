/*
 * Holds a fixed palette of eight colour families (red, orange, yellow, green, blue, violet, black
 * and white), each with five shades given as hue, saturation and value. The families are nested
 * into one three-level array that getColours returns, indexed as family, shade, then component.
 */
package com.garrarix.graphical;

// Colours used for drawing graphs.
// Each item of each array is the hue, variety and value of the colour.
public class GraphColours {

	/**
	 * Each shade is a float array with three entries: hue in degrees, then saturation and value
	 * from 0 to 1.
	 */
	final private float[] red0 = {0, 0.21f, 1f};
	final private float[] red1 = {0, 0.53f, 1f};
	final private float[] red2 = {0, 0.73f, 1f};
	final private float[] red3 = {0, 0.87f, 0.89f};
	final private float[] red4 = {0, 1, 0.8f};
	/**
	 * Instance fields initialise in textual order, so each shade array must be declared above the
	 * family array that collects it, or the family would hold nulls.
	 */
	private float[][] redHSV = {red0, red1, red2, red3, red4};

	final private float[] orange0 = {42, 0.25f, 1f};
	final private float[] orange1 = {42, 0.62f, 1f};
	final private float[] orange2 = {42, 0.87f, 1f};
	final private float[] orange3 = {36, 0.95f, 1f};
	final private float[] orange4 = {32, 1, 1f};
	final private float[][] orangeHSV = {orange0, orange1, orange2, orange3, orange4};

	final private float[] yellow0 = {55, 0.20f, 1f};
	final private float[] yellow1 = {52, 0.50f, 1f};
	final private float[] yellow2 = {50, 0.80f, 1f};
	final private float[] yellow3 = {48, 0.90f, 1f};
	final private float[] yellow4 = {48, 1, 1f};
	final private float[][] yellowHSV = {yellow0, yellow1, yellow2, yellow3, yellow4};

	/**
	 * Green shades grow more saturated and darker as the index rises, for example shade 0 is {74,
	 * 0.24, 0.94} and shade 4 is {80, 1, 0.6}.
	 */
	final private float[] green0 = {74, 0.24f, 0.94f};
	final private float[] green1 = {75, 0.67f, 0.86f};
	final private float[] green2 = {75, 1, 0.8f};
	final private float[] green3 = {77, 1, 0.69f};
	final private float[] green4 = {80, 1, 0.6f};
	final private float[][] greenHSV = {green0, green1, green2, green3, green4};

	final private float[] blue0 = {196, 0.21f, 0.97f};
	final private float[] blue1 = {196, 0.54f, 0.93f};
	final private float[] blue2 = {196, 0.78f, 0.9f};
	final private float[] blue3 = {196, 0.9f, 0.84f};
	final private float[] blue4 = {195, 1, 0.8f};
	final private float[][] blueHSV = {blue0, blue1, blue2, blue3, blue4};

	final private float[] violet0 = {281, 0.21f, 0.97f};
	final private float[] violet1 = {280, 0.31f, 0.91f};
	final private float[] violet2 = {280, 0.38f, 0.89f};
	final private float[] violet3 = {280, 0.58f, 0.84f};
	final private float[] violet4 = {280, 0.75f, 0.8f};
	final private float[][] violetHSV = {violet0, violet1, violet2, violet3, violet4};

	/**
	 * Grey shades keep zero saturation and only lower the value, from 0.7 at shade 0 to 0 at shade
	 * 4.
	 */
	final private float[] black0 = {0, 0f, 0.7f};
	final private float[] black1 = {0, 0f, 0.55f};
	final private float[] black2 = {0, 0f, 0.45f};
	final private float[] black3 = {0, 0f, 0.30f};
	final private float[] black4 = {0, 0f, 0};
	final private float[][] blackHSV = {black0, black1, black2, black3, black4};

	/**
	 * These shades also have no saturation, and their value steps down by 0.05 from 0.9 to 0.7.
	 */
	final private float[] white0 = {0, 0f, 0.9f};
	final private float[] white1 = {0, 0f, 0.85f};
	final private float[] white2 = {0, 0f, 0.8f};
	final private float[] white3 = {0, 0f, 0.75f};
	final private float[] white4 = {0, 0f, 0.7f};
	final private float[][] whiteHSV = {white0, white1, white2, white3, white4};

	/**
	 * The family order fixes the first index, so getColours()[4][2] is blue2, {196, 0.78, 0.9}.
	 */
	private float[][][] colours = {redHSV, orangeHSV, yellowHSV, 
		greenHSV, blueHSV, violetHSV, blackHSV, whiteHSV};

	/**
	 * Returns the palette array itself, so a caller that writes into it changes this instance's
	 * colours.
	 */
	public float[][][] getColours(){
		return colours;
	}
}
