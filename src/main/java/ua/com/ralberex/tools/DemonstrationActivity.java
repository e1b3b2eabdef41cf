/*
 * An empty class with no fields or methods.
 */
package ua.com.ralberex.tools;

public class DemonstrationActivity {}
