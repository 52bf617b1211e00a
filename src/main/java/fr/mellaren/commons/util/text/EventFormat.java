package fr.mellaren.commons.util.text;

import fr.mellaren.commons.util.text.event.FormatListener;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Formatter des objects avec des listener
 */
public interface EventFormat
{
    // --- Format ---
	/**
	 * Add listener.
	 * 
	 * @param l listener
	 */
	void addListener(FormatListener l);
	

	/**
	 * Remove listener.
	 * 
	 * @param l listener to remove
	 */
	void removeListener(FormatListener l);
	
	/**
	 * Format
	 * @param toFormat object to format
	 * @return string build
	 */
	String format(Object toFormat);
	
	/**
	 * Format
	 * @param arg1 object to format
	 * @param arg2 String buffer where to put the formatting result
	 * @param arg3 Field position
	 * @return String buffer where to put the formatting result
	 */
	StringBuffer format(Object arg1, StringBuffer arg2, FieldPosition arg3);
	
	/**
	 * Parse
	 * @param arg1 string to parse
	 * @return object formated
	 * @throws ParseException if error
	 */
	Object parseObject(String arg1) throws ParseException;
	
	/**
	 * Parse
	 * @param arg1 string to parse
	 * @param arg2 Parse position
	 * @return object formated
	 */
	Object parseObject(String arg1, ParsePosition arg2);

	/**
	 * Format CharacterIterator
	 * @param arg1 object to format
	 * @return AttributedCharacterIterator
	 */
	AttributedCharacterIterator formatToCharacterIterator(Object arg1);
}
