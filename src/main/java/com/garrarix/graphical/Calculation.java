package com.garrarix.graphical;

/**
 * Calculation object for use with the calculator activity.
 * 
 * Stores: ID, inputed String, postfix calcualtion, and calculated solution.
 * 
 * @see CalculationsDBAdapter
 */
public class Calculation {
	/**
	 * Row key in CalculationsDBAdapter's table; updateCalculation uses it to pick the row, while
	 * addCalculation ignores it and the database assigns one.
	 */
	private long id;
	private String calculation;
	/**
	 * Held only in memory: CalculationsDBAdapter writes just the infix string and the solution, so
	 * this array is never restored from the database.
	 */
	private Object[] postfixCalculation;
	private String solution;
	
	public Calculation(long id, String calculation, Object[] postfixCalculation, String solution) {
		this.id = id;
		this.calculation = calculation;
		// The array is kept by reference, so later changes made by the caller show here too.
		this.postfixCalculation = postfixCalculation;
		this.solution = solution;
	}
	
	/**
	 * Set the object ID.
	 * @param id ID in database
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Returns ID of object
	 * @return ID of object
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Set the infix calculation.
	 * @param calculation String to calculate
	 */
	public void setCalculation(String calculation) {
		this.calculation = calculation;
	}
	/**
	 * Returns the infix calculation.
	 * @return String infix calculation to calculate
	 */
	public String getCalculation() {
		return calculation;
	}
	
	/**
	 * Sets the postfix Object[] of the calculation.
	 * @param postfixCalculation Object[]
	 */
	public void setPostfixCalculation(Object[] postfixCalculation) {
		this.postfixCalculation = postfixCalculation;
	}
	/**
	 * Returns the postfix arrray Object[] of the calculation.
	 * @return Object[] postfix calculation array
	 */
	public Object[] getPostfixCalculation() {
		return postfixCalculation;
	}
	
	/**
	 * Sets the calculated solution for the infix calculation.
	 * @param solution String solution of calculation
	 */
	public void setSolution(String solution) {
		this.solution = solution;
	}
	/**
	 * Returns the calculated solution.
	 * @return Solution of calculation
	 */
	public String getSolution() {
		return solution;
	}
}
