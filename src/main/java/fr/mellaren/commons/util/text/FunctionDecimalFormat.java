package fr.mellaren.commons.util.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Formattage des decimaux obtenus par application d'une fonction mathematique sur les valeurs d'origines.
 */
public class FunctionDecimalFormat extends DecimalFormat implements PatternFormat
{
	// serialVersionUID
	private static final long serialVersionUID = 797540018260352072L;


	// Pattern
	private String pattern = null;

	
	// ----------------
	// Constructeur(s)
	// ----------------
	/**
	 * Constructeur par defaut
	 */
	public FunctionDecimalFormat()
	{
		super();
	}

	/**
	 * @param pattern - a non-localized pattern string.
	 */
	public FunctionDecimalFormat(String pattern)
	{
		super(pattern);
		// The pattern is kept as passed. The default constructor leaves getPattern null, and later
		// applyPattern calls do not change it.
		this.pattern = pattern;
	}

	/**
	 * @param pattern - a non-localized pattern string.
	 * @param symbols - the set of symbols to be used.
	 */
	public FunctionDecimalFormat(String pattern, DecimalFormatSymbols symbols)
	{
		super(pattern, symbols);
		this.pattern = pattern;
	}

	// -------------
	// getPattern
	// -------------
	/**
	 * Pattern
	 * @return pattern
	 */
	@Override
	public String getPattern()
	{
		return this.pattern;
	}	
	
	
	// format
	/**
	 * Format d'un nombre, d'apres la fonction
	 * @return buffer contenant le resultat
	 */
	@Override
	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition)
	{
		// The function runs before DecimalFormat rounds, so the pattern's digits apply to the
		// transformed value.
		return super.format(this.function(number), result, fieldPosition);
	}

	/**
	 * @see FunctionDecimalFormat#format(double, StringBuffer, FieldPosition)
	 */
	@Override
	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition)
	{
		// Longs go through the double function, so values beyond 2^53 lose precision before
		// formatting.
		return super.format(this.function(number), result, fieldPosition);
	}

	/**
	 * Defini la fonction mathematique (permet d'accroitre la capacite du DecimalFormat). L'application de la fonction permet d'etendre les
	 * capacites du format (couplage format/fonction).
	 * @param number valeur normal
	 * @return number valeur correspondante
	 */
	public double function(double number)
	{
		// Identity by default. An override should pair with inverseFunction so that parsing a
		// formatted value gives it back, for example x*60 with x/60.
		return number;
	}

	// function(long number)
	/**
	 * @see FunctionDecimalFormat#function(double)
	 */
	public double function(long number)
	{
		return this.function((double) number);
	}

	/**
	 * Defini la fonction mathematique (permet d'accroitre la capacite du DecimalFormat). L'application de la fonction permet d'etendre les
	 * capacites du format (couplage format/fonction).
	 * @param number valeur exprimé
	 * @return number valeur d'origine
	 */
	public double inverseFunction(double number)
	{
		return number;
	}

	// -----
	// parse
	// -----
	/**
	 * Parse une chaine d'apres la fonction inverse de la fonction (du format) d'application
	 */
	@Override
	public Number parse(String text, ParsePosition pos)
	{
		// DecimalFormat may return a Long or a Double. Every non-null, non-NaN result comes back
		// as a Double after inverseFunction. A null result means the parse failed.
		Number n = super.parse(text, pos);

		// Pas de Number : null 
		// Number NaN : la chaine etait NaN
		// Application de la fonction inverse
		if ((n == null) || Double.isNaN(n.doubleValue()))
		{
			return n;
		}
		else
		{
			return
				new Double(
					this.inverseFunction(
						n.doubleValue()
					)
				);
		}
	}
}
