/*
 * Gives the pattern string a format holds; it may be null.
 */
package fr.mellaren.common.util.text;

public interface PatternFormat {
	public String getPattern();
}
