package com.garrarix.graphical;

// Class for storing graph coordinates along with their colours.
public class Point {
	private double x, y;
	/**
	 * Boxed Integer, so a point may carry a null colour.
	 */
	private Integer colour;

	// The constructor.
	Point(final double xCoord, final double yCoord, final Integer colourRGB){
		x = xCoord;
		y = yCoord;
		colour = colourRGB;
	}

	// Getters...
	public double getX(){
		return x;
	}

	public double getY(){
		return y;
	}

	public Integer getColour(){
		return colour;
	}

	// Setters...
	public void setX(final double newX){
		x = newX;
	}

	public void setY(final double newY){
		y = newY;
	}

	public void setColour(final Integer newColour){
		colour = newColour;
	}
}
