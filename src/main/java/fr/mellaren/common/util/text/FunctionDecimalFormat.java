package fr.mellaren.common.util.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Format de nombre décimal, dont chaque nombre est l'image d'une fonction.
 */
public class FunctionDecimalFormat extends DecimalFormat implements PatternFormat {
	
	private static final long serialVersionUID = 797540018260352072L;
	/**
	 * Null when built with the no-argument constructor.
	 */
	private String pattern = null;
	
	/**
	 * Constructor for FunctionDecimalFormat.
	 */
	public FunctionDecimalFormat() {
		super();
	}
	
	/**
	 * Constructor for FunctionDecimalFormat.
	 * @param pattern
	 */
	public FunctionDecimalFormat(String pattern) {
		super(pattern);
		this.pattern = pattern;
	}

	/**
	 * Constructor for FunctionDecimalFormat.
	 * @param pattern
	 * @param symbols
	 */
	public FunctionDecimalFormat(String pattern, DecimalFormatSymbols symbols) {
		super(pattern, symbols);
		this.pattern = pattern;
	}
	
    /**
     * @see PatternFormat#getPattern()
     */
	public String getPattern(){
		return pattern;
	}
	
	/**
	 * Formats function(number), not number itself.
	 */
	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
		return super.format(function(number), result, fieldPosition);
	}

	/**
	 * The long goes through function(double), so values above 2^53 lose precision before
	 * formatting.
	 */
	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
		return super.format(function(number), result, fieldPosition);
	}
	
	/**
	 * @see NumberFormat#parse(String, ParsePosition)
	 */
	public Number parse(String text, ParsePosition parsePosition) {
		Number number = super.parse(text, parsePosition);
		// Unparseable text (null) and NaN are returned as is; anything else becomes a Double, so
		// "42" gives 42.0 rather than Long 42.
		if (number == null || Double.isNaN(number.doubleValue())) {
			return number;
		}

		return new Double( this.inverseFunction(number.doubleValue()) );
	}

	/**
	 * Fonction appliqu&eacute;e &agrave; chaque nombre avant formatage.
	 */
	public double function(long op ){
		return function( (double) op );
	}
	
	/**
	 * Identity here. A subclass that overrides this must override inverseFunction to match, or
	 * parse will not return the formatted value.
	 */
	public double function(double op ){
		return (op);
	}
	
	public double  inverseFunction(double op ){
		return (op);
	}
		
}
