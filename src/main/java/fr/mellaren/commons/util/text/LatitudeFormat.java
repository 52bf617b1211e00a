package fr.mellaren.commons.util.text;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatter une latitude<br> Les valeurs comprises entre -90° et 90°. Les valeurs en dehors seront ramenés a cet intervalle :<br> - la valeur < -90° -> -90° - la valeur
 * > +90° -> +90° <br><br> Pour la gestion tres fine des angles, on utilise un pattern meme si normalement le pattern devrait ne contenir que les
 * degres.<br> On ne formate que les decimales des degres. Les minutes et les secondes doivent etre decomposee en fraction du degres (ou plusieurs
 * patterns pour les fractions successives).<br> <br> Patterns possibles (et pattern d'origine): <br> degre -> D, DD<br> decimal du degre ->
 * d.ddddddddd
 */
public class LatitudeFormat extends LongitudeLatitudeFormat
{
	private static final long serialVersionUID = -3579044596247607789L;

	// ----------------
	// Constructeur(s)
	// ----------------
	/**
	 * Constructeur par defaut
	 */
	public LatitudeFormat()
	{
		this("d.ddddd", null, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 */
	public LatitudeFormat(String pattern)
	{
		this(pattern, null, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 * @param locale
	 */
	public LatitudeFormat(String pattern, Locale locale)
	{
		this(pattern, locale, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 * @param locale
	 * @param symbols
	 */
	public LatitudeFormat(String pattern, Locale locale, DecimalFormatSymbols symbols)
	{
		// Hemisphere letters handed to the base class, north first.
		super(pattern, locale, symbols, "N", "S");
	}

	// ------
	// clone
	// ------
	/**
	 * @see Object#clone()
	 */
	@Override
	public Object clone()
	{
		// Only pattern, locale and symbols carry into the copy.
		return new LatitudeFormat(this.getPattern(), this.getLocale(), this.getDecimalFormatSymbols());
	}

	// ----------------
	// mod
	// ----------------
	/**
	 * Ramene la valeur dans l'intervalle [-90, 90]
	 */
	@Override
	protected double mod(double value)
	{
		// Clamps rather than wraps: 95 gives 90 and -120 gives -90. NaN passes through unchanged,
		// since both comparisons are false.
		if (value > 90)
		{
			value = 90;
		}
		else if (value < -90)
		{
			value = -90;
		}
		return value;
	}

	/**
	 * @see LongitudeLatitudeFormat#getDegreesDigit()
	 */
	@Override
	public int getDegreesDigit()
	{
		// Two integer digits cover the widest value, 90.
		return 2;
	}

	/**
	 * @see LongitudeLatitudeFormat#getMinimumValue()
	 */
	@Override
	public double getMinimumValue()
	{
		return -90;
	}

	/**
	 * @see LongitudeLatitudeFormat#getMaximalValue()
	 */
	@Override
	public double getMaximalValue()
	{
		return 90;
	}

}
