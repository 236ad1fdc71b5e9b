package com.garrarix.graphical;

import android.graphics.Color;

// A class of all the variables and methods of the equations
public class Equation {

	// Takes the value of a row from the functions database table
	private long id;
	private String infix;
	// Postfix notation of an equation
	private Object[] postfix;
	// Holds the row in the hsv array where the user's chosen hue is stored,
	// followed by the user's chosen saturation of the colour
	private int[] colourArray;
	private double lowerLimit, upperLimit;
	private int type, hsvColour;
	// Colours of the equations
	GraphColours graphColours = new GraphColours();
	// The colours of the equations in an array of hue, saturation and value
	private float[][][] colours = graphColours.getColours();

	// Is the equation to be drawn?
	private boolean checked;

	// The constructor for the class essentially
	public Equation(boolean checked, int type, String infix, Object[] postfix,
			int[] colourArray, double lowerLimit, double upperLimit) {
		this.checked = checked;
		this.type = type;
		this.infix = infix;
		this.postfix = postfix;
		this.colourArray = colourArray;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;

		// setColour stores the array again and works out hsvColour from it.
		setColour(colourArray);
	}

	// Sets the id of the equation/row from the functions table
	public void setId(long id) {
		this.id = id;
	}

	// Returns the id of the equation/row from the functions table
	public long getId() {
		return this.id;
	}

	// Checked or not?
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	// Returns true if the function is checked and will be graphed
	public boolean getChecked() {
		return checked;
	}

	// Sets the type of the equation
	public void setType(int type) {
		this.type = type;
	}

	// Gets the type of the equation
	public int getType() {
		return type;
	}

	// Sets the infix of the equation
	public void setInfix(String infix) {
		this.infix = infix;
	}

	// Returns the infix of the equation
	public String getInfix() {
		return infix;
	}

	// Sets the postfix of the equation
	public void setPostfix(Object[] postfix) {
		this.postfix = postfix;
	}

	// Returns the postfix of the equation
	public Object[] getPostfix() {
		return postfix;
	}

	// Sets the colour of the equation
	public void setColour(int[] colourArray) {
		this.colourArray = colourArray;

		if (colourArray != null) {
			// Get hue, saturation and value of the colour
			this.hsvColour = Color.HSVToColor(colours[this.colourArray[0]][this.colourArray[1]]);
		}
	}

	// Returns the colour of the equation
	public int[] getColourArray() {
		// This returns the stored array itself. The colour picker receives this same instance.
		return colourArray;
	}

	/**
	 * Packed ARGB int from Color.HSVToColor. It is recomputed only when setColour runs.
	 */
	public int getHSVColour() {
		return hsvColour;
	}

	// Sets the lower limit of the volume of revolution
	public void setLowerLimit(double lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	// Returns the lower limit of the volume of revolution
	public double getLowerLimit() {
		return lowerLimit;
	}

	// Sets the upper limit of the volume of revolution
	public void setUpperLimit(double upperLimit) {
		this.upperLimit = upperLimit;
	}

	// Returns the upper limit of the volume of revolution
	public double getUpperLimit() {
		return upperLimit;
	}
}
