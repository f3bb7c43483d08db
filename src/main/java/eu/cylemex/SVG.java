/*
 * Declares an empty public class with no fields or methods.
 */
package eu.cylemex;

public class SVG {}
