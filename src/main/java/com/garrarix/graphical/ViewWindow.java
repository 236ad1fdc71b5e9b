/*
 * Holds three axis ranges for a graph: the current view window, a standard window and a return
 * window. Each range is kept twice, as four scalar fields and as a four-element array, and the
 * constructor fills both forms from its twelve arguments. After construction, each setter writes
 * only its own form, so the scalars and the array can drift apart unless a caller updates both.
 */
package com.garrarix.graphical;

public class ViewWindow {
	
	//initialise variables
	private double[] viewWindowArray = new double[4];
	private double[] standardWindowArray = new double[4];
	private double[] returnWindowArray = new double[4];

	private double xMin, xMax, yMin, yMax;
	private double xMinStandard, xMaxStandard, yMinStandard, yMaxStandard;
	private double xMinReturn, xMaxReturn, yMinReturn, yMaxReturn;
	
	//ViewWindow constructor. 
	ViewWindow(double xMin, double xMax, double yMin, double yMax, 
				double xMinStandard, double xMaxStandard, double yMinStandard, double yMaxStandard,
				double xMinReturn, double xMaxReturn, double yMinReturn, double yMaxReturn){
		
		//store x,y,min,max values
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		
		//store x,y,min,max values as arrays for ease of use later
		setViewWindowArray(this.xMin, this.xMax, this.yMin, this.yMax);
				
		//store standard x,y,min,max values
		this.xMinStandard = xMinStandard;
		this.xMaxStandard = xMaxStandard;
		this.yMinStandard = yMinStandard;
		this.yMaxStandard = yMaxStandard;
		
		//store x,y,min,max values as arrays for ease of use later
		setStandardWindowArray(this.xMinStandard, this.xMaxStandard, this.yMinStandard, this.yMaxStandard);
		
		//store returned x,y,min,max values
		this.xMinReturn = xMinReturn;
		this.xMaxReturn = xMaxReturn;
		this.yMinReturn = yMinReturn;
		this.yMaxReturn = yMaxReturn;
		
		//store returned x,y,min,max values as arrays for ease of use later
		setReturnWindowArray(this.xMinReturn, this.xMaxReturn, this.yMinReturn, this.yMaxReturn);
	}
	
	/**
	 * Returns the stored array itself, so a caller writing into it changes this window's stored
	 * values.
	 */
	public double[] getViewWindowArray(){
		return viewWindowArray;
	}

	/**
	 * Overwrites the existing array in place and leaves the xMin..yMax scalar fields untouched.
	 */
	public void setViewWindowArray(double xMin, double xMax, double yMin, double yMax) {
		this.viewWindowArray[0] = xMin;
		this.viewWindowArray[1] = xMax;
		this.viewWindowArray[2] = yMin;
		this.viewWindowArray[3] = yMax;
	}

	public double[] getStandardWindowArray(){
		return standardWindowArray;
	}

	public void setStandardWindowArray(double xMinStandard, double xMaxStandard, double yMinStandard, double yMaxStandard) {
		
		this.standardWindowArray[0] = xMinStandard;
		this.standardWindowArray[1] = xMaxStandard;
		this.standardWindowArray[2] = yMinStandard;
		this.standardWindowArray[3] = yMaxStandard;
	}
	
	public double[] getReturnWindowArray(){
		return returnWindowArray;
	}

	public void setReturnWindowArray(double xMinReturn, double xMaxReturn, double yMinReturn, double yMaxReturn) {
		
		this.returnWindowArray[0] = xMinReturn;
		this.returnWindowArray[1] = xMaxReturn;
		this.returnWindowArray[2] = yMinReturn;
		this.returnWindowArray[3] = yMaxReturn;
	}
	
	public double getXMin() {
		return xMin;
	}

	/**
	 * Updates only the scalar; for example, after constructing with xMin -10, calling setXMin(-5)
	 * still leaves getViewWindowArray()[0] at -10.
	 */
	public void setXMin(double xMin) {
		this.xMin = xMin;
	}

	public double getXMax() {
		return xMax;
	}

	public void setXMax(double xMax) {
		this.xMax = xMax;
	}

	public double getYMin() {
		return yMin;
	}

	public void setYMin(double YMin) {
		this.yMin = YMin;
	}

	public double getYMax() {
		return yMax;
	}

	public void setYMax(double YMax) {
		this.yMax = YMax;
	}
	
}
