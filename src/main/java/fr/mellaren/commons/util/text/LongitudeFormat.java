package fr.mellaren.commons.util.text;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatter une longitude<br> Les valeurs comprises entre -180° et 180°. Les valeurs en dehors seront ramenées à cet intervalle modulo 360°.
 * <br><br> Pour la gestion tres fine des angles, on utilise un pattern meme si normalement le
 * pattern devrait ne contenir que les degres.<br> On ne formate que les decimales des degres. Les minutes et les secondes doivent etre decomposee
 * en fraction du degres (ou plusieurs patterns pour les fractions successives).<br> <br> Patterns possibles (et pattern d'origine): <br> degre ->
 * D, DD, DDD<br> decimal du degre -> d.ddddddddd
 */
public class LongitudeFormat extends LongitudeLatitudeFormat
{
	private static final long serialVersionUID = 5377670570859127376L;

	// ----------------
	// Constructeur(s)
	// ----------------
	/**
	 * Constructeur par defaut
	 */
	public LongitudeFormat()
	{
		this("d.ddddd", null, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 */
	public LongitudeFormat(String pattern)
	{
		this(pattern, null, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 * @param locale
	 */
	public LongitudeFormat(String pattern, Locale locale)
	{
		this(pattern, locale, null);
	}

	/**
	 * Constructeur
	 * @param pattern
	 * @param locale
	 * @param symbols
	 */
	public LongitudeFormat(String pattern, Locale locale, DecimalFormatSymbols symbols)
	{
		super(pattern, locale, symbols, "E", "W");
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
		return new LongitudeFormat(this.getPattern(), this.getLocale(), this.getDecimalFormatSymbols());
	}

	/**
	 * Ramene la valeur dans l'intervalle ]-180, 180] modulo 360
	 */
	@Override
	protected double mod(double value)
	{
		// Java's % keeps the dividend's sign, so adding 360 and taking % again lands in [0, 360).
		// For example, -190 % 360 = -190, then +360 = 170.
		double d = ((value % 360) + 360) % 360;
		// 190 gives -170 and 540 gives 180. -180 maps to 180, so the result lies in ]-180, 180].
		return (d > 180) ? d - 360 : d;
	}

	/**
	 * @see LongitudeLatitudeFormat#getDegreesDigit()
	 */
	@Override
	public int getDegreesDigit()
	{
		// Three integer digits cover the widest value, 180.
		return 3;
	}

	/**
	 * @see LongitudeLatitudeFormat#getMinimumValue()
	 */
	@Override
	public double getMinimumValue()
	{
		return -180;
	}

	/**
	 * @see LongitudeLatitudeFormat#getMaximalValue()
	 */
	@Override
	public double getMaximalValue()
	{
		return 180;
	}

}
