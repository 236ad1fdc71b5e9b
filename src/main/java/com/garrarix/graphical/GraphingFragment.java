/*
 * Declares an empty class with no fields or methods.
 */
package com.garrarix.graphical;

public class GraphingFragment {
}
