package fr.mellaren.commons.util.text;

import fr.mellaren.commons.util.StringUtilities;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Format longitude and latitude. <br>
 * The syntax of the pattern string is a sequence of special and static characters. <br>
 * <i>Special characters</i> :
 * <table summary="Conversion table" border="1" cellspacing="0" cellpadding="3">
 * <tbody><tr><th>Character</th><th>Explanation</th></tr>
 *      <tr><td><code>E</code></td><td>Sequence of characters for degrees, padded with spaces to a fixed size.</td></tr>
 *      <tr><td><code>d</code></td><td>Sequence of characters for degrees.</td></tr>
 *      <tr><td><code>D</code></td><td>Sequence of characters for degrees, padded with zeros.</td></tr>
 *      <tr><td><code>M</code></td><td>Sequence of characters for minutes, zero digit.</td></tr>
 *      <tr><td><code>N</code></td><td>Sequence of characters for minutes, padded with spaces to a fixed size.</td></tr>
 *      <tr><td><code>m</code></td><td>Sequence of characters for minutes.</td></tr>
 *      <tr><td><code>S</code></td><td>Sequence of characters for seconds, zero digit.</td></tr>
 *      <tr><td><code>T</code></td><td>Sequence of characters for seconds, padded with spaces to a fixed size.</td></tr>
 *      <tr><td><code>s</code></td><td>Sequence of characters for seconds.</td></tr>
 *      <tr><td><code>'+'</code></td><td>Sign field, formatted as "+" or "-".</td></tr>
 *      <tr><td><code>'-'</code></td><td>Minus sign field, formatted as " " or "-".</td></tr>
 *      <tr><td><code>H</code></td><td>Direction field. Its strings are read from the localized <i>LongitudeLatitudeFormat</i> resource bundle.</td></tr>
 *      <tr><td><code>/</code></td><td>This character indicates the next character is escaped character.</td></tr>
 * </tbody>
 * </table>
 * <i>Some restrictions</i>:
 * <ul>
 * <li>Each field can be specified only once.
 * <li>Sign field <code>'+'</code> and minus sign field <code>'-'</code> can't be in the same pattern.
 * <li>A decimal pattern for degrees is incompatible with minute or second fields.
 * <li>A decimal pattern for minutes is incompatible with a second field.
 * </ul>
 * When a sign or direction field is specified, degrees are formatted without sign.
 * <br>Any other character is static text. To add character '/' in static text, replace character '/' with
 * <code>"//"</code>.
 *
 * @see java.util.ResourceBundle
 * @see java.util.Locale
 * @see DefaultEventFormat
 */
public abstract class LongitudeLatitudeFormat extends DefaultEventFormat implements PatternFormat
{
	private static final long serialVersionUID = -6456453294576365731L;

	/**
	 * Pattern letter for degrees or space.  
	 */
	public final static char DEGREES_OR_SPACE_PATTERN_LETTER     = 'E';
	
	/**
	 * Pattern letter for degrees or zero.
	 */
	public final static char DEGREES_OR_ZERO_PATTERN_LETTER      = 'D';
	
	public final static char DEGREES_PATTERN_LETTER              = 'd'; 
	
	public final static char MINUTE_OR_ZERO_PATTERN_LETTER       = 'M';
	
	public final static char MINUTE_OR_SPACE_PATTERN_LETTER      = 'N';
	
	public final static char MINUTE_PATTERN_LETTER               = 'm';
	
	public final static char SECOND_OR_ZERO_PATTERN_LETTER       = 'S';
	
	public final static char SECOND_OR_SPACE_PATTERN_LETTER      = 'T';
	
	public final static char SECOND_PATTERN_LETTER               = 's';
	
	public final static char DIRECTION_PATTERN_LETTER            = 'H';
	
	public final static char ESCAPE_CHARACTER                    = '/';
	
	public final static char SIGN_PATTERN_LETTER                 = '+';
	
	public final static char MINUS_SIGN_PATTERN_LETTER          = '-';

	private static final Character DIRECTION_PATTERN_KEY         = new Character(DIRECTION_PATTERN_LETTER); /*'H'*/

	private static final Character SIGN_PATTERN_KEY              = new Character(SIGN_PATTERN_LETTER); /*'+'*/

	private static final Character MINUS_SIGN_PATTERN_KEY        = new Character(MINUS_SIGN_PATTERN_LETTER); /*'-'*/

	private static final Character DEGREES_PATTERN_KEY           = new Character(DEGREES_PATTERN_LETTER); /*'d'*/

	private static final Character MINUTE_PATTERN_KEY            = new Character(MINUTE_PATTERN_LETTER); /*'m'*/

	private static final Character SECOND_PATTERN_KEY            = new Character(SECOND_PATTERN_LETTER); /*'s'*/

	protected final static SignFormat SIGN_FORMAT                = new SignFormat("+", "-", "+");

	protected final static SignFormat MINUS_SIGN_FORMAT          = new SignFormat(" ", "-", "-");

	private String pattern = null;

	private SignFormat directionFormat = null;

	// Ordered sequence of formats whose outputs are concatenated.
	private Map formatMap = new LinkedHashMap(10);
	
	private Locale locale = null;
	
	private DecimalFormatSymbols decimalFormatSymbols = null;
	
	private boolean hemisphereForZeroPositive = true;
	
	private final boolean useLocaleSymbols;

	/**
	 * Constructs a format object with the specified
	 * pattern, locale, decimal format symbol and direction keys.
	 * 
	 * @param pattern         The format pattern.
	 * @param locale          The locale for this format. 
	 * @param symbols         The decimal symbols. Can be null to use default symbol created with 
	 * 					      the given locale.
	 * @param positiveDirectionKey The resource key of the text to use for positive direction.
	 * @param negativeDirectionKey The resource key of the text to use for negative direction.
	 *
	 * @throws IllegalArgumentException if the pattern is invalid so meet rules of this class.
	 */
	public LongitudeLatitudeFormat(String pattern, Locale locale, DecimalFormatSymbols symbols, String positiveDirectionKey, String negativeDirectionKey)
	{
		super();
		
    	// The locale must be set before the symbols and the direction texts are loaded, and the
    	// symbols before applyPattern clones them.
    	this.locale = locale != null ? locale : Locale.getDefault() ;
    	// A null symbols argument means the locale's symbols are used and reloaded on every locale
    	// change. Symbols that are passed in are kept across locale changes.
    	this.useLocaleSymbols = symbols == null;
    	this.decimalFormatSymbols = symbols;
    	updateSymbols();
    	
		this.directionFormat = new SignFormat(this.locale, "H", positiveDirectionKey, negativeDirectionKey);

		this.pattern = pattern;
		
		applyPattern();
	}
	
	/**
	 * Updates symbols with locale symbols if symbols where not given.
	 */
	protected void updateSymbols(){
		if (useLocaleSymbols){
			decimalFormatSymbols = new DecimalFormatSymbols(locale);
		}
	}
	
	/**
	 * Gets the use of hemisphere notation for zero.
	 * 
	 * @return Returns the hemisphereForZeroPositive.
	 */
	public boolean isHemisphereForZeroPositive()
	{
		return hemisphereForZeroPositive;
	}

	/**
	 * Sets the use of hemisphere notation for zero.<br>
	 * <br>If true, zero gets the positive hemisphere.
	 * If false, zero gets the negative hemisphere.
	 * 
	 * @param sign If set, use positive hemisphere for zero else use negative hemisphere.
	 *
	 */
	public void setHemisphereForZeroPositive(boolean sign)
	{
		// The first test skips the lock when nothing changes, and the test is repeated under the
		// lock before the update.
		if (hemisphereForZeroPositive != sign){//check before to avoid init - optim
			synchronized (this) {
				if (hemisphereForZeroPositive != sign){//doublecheck to avoid too many updates
					this.hemisphereForZeroPositive = sign;
					this.directionFormat.setHemisphereForZeroPositive(sign);
					SignFormat directionField = (SignFormat) formatMap.get(DIRECTION_PATTERN_KEY);
					if (directionField != null){
						directionField.setHemisphereForZeroPositive(sign);
					}
					fireFormatChanged();
				}
			}
		}
	}
	
	/**
	 * Set the locale
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		if (!this.locale.equals(locale)) {
			synchronized (this) {//doublecheck to avoid too many updates
				if (!this.locale.equals(locale)) {
					this.locale = locale;
					updateSymbols();
					directionFormat.setLocale(locale);
					// The pattern is rebuilt so that new fields pick up the new symbols and the
					// new direction texts.
					applyPattern();
					fireFormatChanged();
				}
			}
		}
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Obtains the format pattern. 
	 *
	 * @see PatternFormat#getPattern()
	 * @see LongitudeLatitudeFormat#setPattern(String)
	 */
	public String getPattern() 
	{ 
		return pattern; 
	}

	/**
	 * get decimal symbols.
	 * @return the decimal symbols
	 * @see DecimalFormatSymbols
	 */
	public DecimalFormatSymbols getDecimalFormatSymbols(){
		return decimalFormatSymbols;
	}
	
	/**
	 * Set decimal symbols.
	 * @param symbols
	 * @see DecimalFormatSymbols
	 */
	public void setDecimalFormatSymbols(DecimalFormatSymbols symbols){
		if (decimalFormatSymbols != symbols){
			synchronized (this) {
				if (decimalFormatSymbols != symbols){
					decimalFormatSymbols = symbols;
					// A new symbols instance always rebuilds the fields, even if equal in content.
					// Each field gets its own clone.
					applyPattern();
					fireFormatChanged();
				}
			}
		}
	}

	/**
	 * Sets and applies the format pattern with this format. 
	 * If the pattern string is null, nothing happens.
	 * Throws an <code>IllegalArgumentException</code> if the pattern is invalid.
	 * 
	 * @see PatternFormat#setPattern(String)
	 * @see LongitudeLatitudeFormat#getPattern()
	 * @see LongitudeLatitudeFormat
	 */
	public void setPattern(String pattern)
	{
		if ((pattern != null) && (!StringUtilities.equals(this.pattern, pattern)))
		{
			synchronized (this) //doublecheck to avoid too many updates
			{
				if (!StringUtilities.equals(this.pattern, pattern))
				{
					String previousPattern = this.pattern;
					this.pattern = pattern;
					// fireFormatChanged is reached only if applyPattern did not throw. A null
					// pattern is ignored.
					try {
						applyPattern();
					}
					catch (IllegalArgumentException e) {
						this.pattern = previousPattern;
						throw e;
					}
					fireFormatChanged();
				}
			}
		}
	}

	/**
	 * Returns the String that indicates the positive value. 
	 * If the pattern contains direction field (character <code>'H'</code>), 
	 * returns the positive direction string read from the localized bundle <i>LongitudeLatitudeFormat</i>.
	 * Else if the pattern contains sign field (character <code>'+'</code>), returns <code>"+"</code>.
	 * Else if the pattern contains minus sign field (character <code>'-'</code>), returns <code>" "</code>.
	 *
	 * @return the String that indicates the positive value, or null if the pattern has no sign or direction field.
	 * @see LongitudeLatitudeFormat
	 */
	public String getPositiveString()
	{
		 // The direction field takes precedence over a sign field. '+' and '-' are never both
		 // present.
		 return formatMap.containsKey (DIRECTION_PATTERN_KEY) ?
			 	directionFormat.positiveValue :
			(formatMap.containsKey (SIGN_PATTERN_KEY) ? "+" :
			(formatMap.containsKey (MINUS_SIGN_PATTERN_KEY) ?  " " : null));
	}
	
	/**
	 * Returns the String that indicates the negative value. 
	 * If the pattern contains direction field (character <code>'H'</code>), 
	 * returns the negative direction string read from the localized bundle <i>LongitudeLatitudeFormat</i>.
	 * Else if the pattern contains sign field (character <code>'+'</code>) 
	 * or minus sign field (character <code>'-'</code>), returns <code>"-"</code>.
	 *
	 * @return the String that indicates the negative value, or null if the pattern has no sign or direction field.
	 * @see LongitudeLatitudeFormat
	 */
	public String getNegativeString()
	{
		 return formatMap.containsKey (DIRECTION_PATTERN_KEY) ?
		 		directionFormat.negativeValue :
			(formatMap.containsKey (SIGN_PATTERN_KEY) ? "-" :
			(formatMap.containsKey (MINUS_SIGN_PATTERN_KEY) ? "-" : null));
	}
	
	/**
	 * Returns true if there is only a degress pattern.
	 * @return boolean
	 */
	public boolean hasOnlyDegress(){
		// This is also true when the pattern has no degree field at all.
		Map map = formatMap;
		return !map.containsKey(MINUTE_PATTERN_KEY) && !map.containsKey(SECOND_PATTERN_KEY);
	}
	
	/**
	 * Return true if there is a direction pattern
	 */
	public boolean hasDirectionPattern(){
		return formatMap.containsKey (DIRECTION_PATTERN_KEY);
	}

	public abstract int getDegreesDigit();
	
	/**
	 * Get maximum fraction digit in degress pattern.
	 */
	public int getDegressFractionDigit(){
		// Requires a degree field in the pattern.
		DegressFormat format = (DegressFormat) formatMap.get(DEGREES_PATTERN_KEY);
		return format.getMaximumFractionDigits();
	}
	
    /**
     * Gets the minimum value.
     */
    public abstract double getMinimumValue();

    /**
     * Gets the maximum value.
     */
    public abstract double getMaximalValue();
	
    /**
     * Gets the mod of a value in the range of this format.
     * @param value the value to apply mod
     * @return value modulo this format range
     */
	protected abstract double mod(double value);
	
	private synchronized void applyPattern() throws IllegalArgumentException 
	{
		DegressFormat degressFormat  = null;
		String        degressPattern = null;
		String        minutePattern  = null;
		String        secondPattern  = null;
		
		boolean degressSeparator = false;
		boolean minuteSeparator  = false;
		boolean secondSeparator  = false;
		char degressMode = DEGREES_PATTERN_LETTER;

		Map newFormatMap = new LinkedHashMap(10);
		int staticFormatCount = 0;

		for (int i = 0; i < pattern.length(); i++)
		{
			switch (pattern.charAt(i))
			{
			case SIGN_PATTERN_LETTER ://+							
				if (newFormatMap.containsKey (SIGN_PATTERN_KEY))
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + SIGN_PATTERN_LETTER + "' is authorized only one time (at index " + i + ") !");
				}
				if (newFormatMap.containsKey (MINUS_SIGN_PATTERN_KEY))
				{
					throw new IllegalArgumentException ("Illegal pattern : Characters '" + SIGN_PATTERN_LETTER + "' and '" + MINUS_SIGN_PATTERN_KEY + "' are not authorized in the same pattern  !");
				}
				newFormatMap.put (SIGN_PATTERN_KEY, new SignFormat(SIGN_FORMAT));
				break;				
			
			case MINUS_SIGN_PATTERN_LETTER :  //->  -
				if (newFormatMap.containsKey (MINUS_SIGN_PATTERN_KEY))
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + MINUS_SIGN_PATTERN_KEY + "' is authorized only one time (at index " + i + ") !");
				}
				if (newFormatMap.containsKey (SIGN_PATTERN_KEY))
				{
					throw new IllegalArgumentException ("Illegal pattern : Characters '" + SIGN_PATTERN_LETTER + "' and '" + MINUS_SIGN_PATTERN_KEY + "' are not authorized in the same pattern  !");
				}
				newFormatMap.put (MINUS_SIGN_PATTERN_KEY, new SignFormat(MINUS_SIGN_FORMAT));
				break;
			case DEGREES_OR_SPACE_PATTERN_LETTER:
				// Deliberate fall-through: 'E' records its mode here, then runs the 'D'
				// assignment, which keeps 'E' because the mode is no longer 'd', and finally the
				// shared 'd' branch that reads the whole degree run.
				degressMode = degressSeparator || degressMode != DEGREES_PATTERN_LETTER ? degressMode : DEGREES_OR_SPACE_PATTERN_LETTER;
			case DEGREES_OR_ZERO_PATTERN_LETTER:									
				degressMode = degressSeparator || degressMode != DEGREES_PATTERN_LETTER ? degressMode : DEGREES_OR_ZERO_PATTERN_LETTER;
			case DEGREES_PATTERN_LETTER:									
			{
				if (degressPattern != null)
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + pattern.charAt(i) + "' sequence is authorized only one time (at index " + i + ") !");
				}
				int start = i;
				
				//search end
				boolean ended = false;
				while (!ended) {
					if (i+1 < pattern.length()){
						switch (pattern.charAt(i+1)) {
							case DEGREES_PATTERN_LETTER:
							case DEGREES_OR_ZERO_PATTERN_LETTER:
							case DEGREES_OR_SPACE_PATTERN_LETTER:
								i++;
								break;
							case '.':
								if (degressSeparator){
									ended = true;
								}
								else {
									i++;
									degressSeparator = true;
								}
								break;
							default:
								ended = true;
								break;
						}
					}
					else {
						ended = true;
					}
				}
				
				//decimal symbol can be ambiguous with one or two digit degress symbol. (d.d || dd.dd)
				//search correct end position
				if (pattern.charAt(i) == '.') {
					i--;
					degressSeparator = false;
				}
				
				//get degress pattern
				int end = i;
				degressPattern = pattern.substring(start, end+1);
				
				//calculate decimal pattern and add it at end of pattern.
				String degressDecimalPattern = "";
				if (degressSeparator) {
					int separatorIndex = degressPattern.indexOf('.');
					StringBuilder sb = new StringBuilder(degressPattern.substring(separatorIndex));
					StringUtilities.replaceChar(sb, DEGREES_OR_SPACE_PATTERN_LETTER, '#');
					StringUtilities.replaceChar(sb, DEGREES_PATTERN_LETTER, '#');
					StringUtilities.replaceChar(sb, DEGREES_OR_ZERO_PATTERN_LETTER, '0');
					degressDecimalPattern = sb.toString();
				}
				
				// The integer part of the built pattern ignores how many letters the run had; its
				// width is always getDegreesDigit(). With 2 digits, "DD.dD" becomes "00.#0" and
				// "dd" becomes "##".
				StringBuffer sb = new StringBuffer(degressPattern.length());
				switch (degressMode) {
					case DEGREES_OR_ZERO_PATTERN_LETTER:
						sb.append("000");
						sb.setLength(getDegreesDigit());
						break;

					default:
						sb.append("###");
						sb.setLength(getDegreesDigit());
						break;
				}
				if (degressSeparator) {
					sb.append(degressDecimalPattern);
				}
				degressPattern = sb.toString();				
				
				degressFormat = new DegressFormat(degressPattern, (DecimalFormatSymbols)decimalFormatSymbols.clone());
				// Only 'E' mode fixes the width, so the value is left-padded with spaces to the
				// full pattern length.
				if (degressMode == DEGREES_OR_SPACE_PATTERN_LETTER){
					degressFormat.staticSize = degressPattern.length();
				}
				newFormatMap.put (DEGREES_PATTERN_KEY, degressFormat);
			}
			break;
			case DIRECTION_PATTERN_LETTER :
				if (newFormatMap.containsKey (DIRECTION_PATTERN_KEY))
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + DIRECTION_PATTERN_LETTER + "' is authorized only one time (at index " + i + ") !");
				}
				newFormatMap.put (DIRECTION_PATTERN_KEY, new SignFormat(directionFormat));
				break;

			case MINUTE_PATTERN_LETTER:
			case MINUTE_OR_SPACE_PATTERN_LETTER:
			case MINUTE_OR_ZERO_PATTERN_LETTER:
			{
				if (minutePattern != null)
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + pattern.charAt(i) + "' sequence is authorized only one time (at index " + i + ") !");
				}
				int start = i;
				
				//search end
				boolean ended = false;
				boolean staticSize = false;
				while (!ended) {
					if (i+1 < pattern.length()){
						switch (pattern.charAt(i+1)) {
							case MINUTE_PATTERN_LETTER:
							case MINUTE_OR_ZERO_PATTERN_LETTER:
								i++;
								break;
							case MINUTE_OR_SPACE_PATTERN_LETTER:
								i++;
								if (!minuteSeparator){//only first space or in decimal for static size.
									staticSize = true;
								}
								break;
							case '.':
								if (minuteSeparator){
									ended = true;
								}
								else {
									i++;
									minuteSeparator = true;
								}
								break;
							default:
								ended = true;
								break;
						}
					}
					else {
						ended = true;
					}
				}
				//decimal symbol can be ambiguous with one or two digit degress symbol. (m.m || mm.mm)
				//search correct end position
				if (pattern.charAt(i) == '.') {
					i--;
					minuteSeparator = false;
				}
				int end = i;
				minutePattern = pattern.substring(start, end+1);
				if (staticSize) {
					int separatorIndex = minutePattern.indexOf('.');
					// For a space-padded field, the pattern is rebuilt from its fractional part
					// alone, padded with '#' to the original length, so the integer letters no
					// longer decide zero padding.
					minutePattern = StringUtilities.prependChar(separatorIndex > 0 ? minutePattern.substring(separatorIndex) : "", minutePattern.length(), '#');
				}
				minutePattern = minutePattern.replace(MINUTE_PATTERN_LETTER, '#');
				minutePattern = minutePattern.replace(MINUTE_OR_ZERO_PATTERN_LETTER, '0');
				minutePattern = minutePattern.replace(MINUTE_OR_SPACE_PATTERN_LETTER, '#');
				MinutesFormat minuteFormat = new MinutesFormat (minutePattern, (DecimalFormatSymbols)decimalFormatSymbols.clone());
				if (staticSize){
					minuteFormat.staticSize = minutePattern.length();
				}
				newFormatMap.put (MINUTE_PATTERN_KEY, minuteFormat);
			}
			break;

			case SECOND_PATTERN_LETTER:
			case SECOND_OR_SPACE_PATTERN_LETTER:
			case SECOND_OR_ZERO_PATTERN_LETTER:
			{
				if (secondPattern != null)
				{
					throw new IllegalArgumentException (
							"Illegal pattern : Character '" + pattern.charAt(i) + "' sequence is authorized only one time (at index " + i + ") !");
				}
				int start = i;
				
				//searh end
				boolean ended = false;
				boolean staticSize = false;
				while (!ended) {
					if (i+1 < pattern.length()){
						switch (pattern.charAt(i+1)) {
							case SECOND_PATTERN_LETTER:
							case SECOND_OR_ZERO_PATTERN_LETTER:
								i++;
								break;
							case SECOND_OR_SPACE_PATTERN_LETTER:
								i++;
								if (!secondSeparator){//only first space for static size
									staticSize = true;
								}
								break;
							case '.':
								if (secondSeparator){
									ended = true;
								}
								else {
									i++;
									secondSeparator = true;
								}
								break;
							default:
								ended = true;
								break;
						}
					}
					else {
						ended = true;
					}
				}
				
				//decimal symbol can be ambiguous with one or two digit degress symbol. (s.s || ss.ss)
				//search correct end position
				if (pattern.charAt(i) == '.') {
					i--;
				}

				int end = i;
				secondPattern   = pattern.substring (start, end+1);
				if (staticSize) {
					int separatorIndex = secondPattern.indexOf('.');
					secondPattern = StringUtilities.prependChar(separatorIndex > 0 ? secondPattern.substring(separatorIndex) : "", secondPattern.length(), '#');
				}
				secondPattern = secondPattern.replace(SECOND_PATTERN_LETTER, '#');
				secondPattern = secondPattern.replace(SECOND_OR_ZERO_PATTERN_LETTER, '0');
				secondPattern = secondPattern.replace(SECOND_OR_SPACE_PATTERN_LETTER, '#');
				SecondsFormat secondFormat = new SecondsFormat(secondPattern, (DecimalFormatSymbols)decimalFormatSymbols.clone());
				if (staticSize){
					secondFormat.staticSize = secondPattern.length();
				}
				newFormatMap.put (SECOND_PATTERN_KEY, secondFormat);
			}
			break; 
			default:
			{
				int start = i;
				// A run that opens with the escape character keeps the escaped character as text.
				if (pattern.charAt(i) == ESCAPE_CHARACTER && i+1 < pattern.length()){
					i++;
				}
				
				//searh end
				boolean ended = false;
				// A static run stops before any field letter so that letter starts its own field.
				// A '-' that follows other static text stays part of that text; '-' acts as the
				// minus sign field only at the start of a run.
				while (!ended) {
					if (i+1 < pattern.length()){
						switch (pattern.charAt(i+1)) {
							case DEGREES_PATTERN_LETTER: //d
							case DEGREES_OR_ZERO_PATTERN_LETTER: //D
							case DEGREES_OR_SPACE_PATTERN_LETTER: //E					
							case MINUTE_PATTERN_LETTER: //m				
							case MINUTE_OR_ZERO_PATTERN_LETTER: //M	
							case MINUTE_OR_SPACE_PATTERN_LETTER: //N						
							case SECOND_PATTERN_LETTER: //s
							case SECOND_OR_ZERO_PATTERN_LETTER: //S							
							case SECOND_OR_SPACE_PATTERN_LETTER: //T						
							case DIRECTION_PATTERN_LETTER: //H
							case SIGN_PATTERN_LETTER: //+
								ended = true;
								break;
							case ESCAPE_CHARACTER: //escape characther is '/'
								if (i+2 >= pattern.length()){
									throw new IllegalArgumentException("Illegal pattern : the last caracter is escape character \"\\\"");
								}
								i+=2;
								break;
							default:
								i++;
								break;
						}
					}
					else {
						ended = true;
					}
				}
				
				// Each '/' is removed and the loop then steps past the character it escaped, so
				// "//" leaves one '/' and "/d" leaves a literal "d".
				StringBuffer sb = new StringBuffer(pattern.substring(start, i+1));
				for (int j = 0; j < sb.length(); j++) {
					if (sb.charAt(j) == ESCAPE_CHARACTER){
						sb.deleteCharAt(j);
					}
				}
				// Integer keys give every static run its own entry. The LinkedHashMap keeps
				// pattern order, and that order is both the output order and the parse order.
				newFormatMap.put (new Integer(staticFormatCount), new StaticTextFormat(sb.toString()));
				staticFormatCount++;
			}
			break;
			}//end switch on char.
		}//end for extract all fields.
	
		// Checked after the loop so that a sign or direction field works on either side of the
		// degrees. The field then carries the sign and the degrees are printed as absolute values.
		if ((newFormatMap.containsKey(DIRECTION_PATTERN_KEY) || newFormatMap.containsKey(SIGN_PATTERN_KEY) || newFormatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) && degressPattern != null){
			degressFormat.showSign = false;
		}
		
		// Example: "dd.dd mm" is rejected, because a fractional degree already holds the minutes.
		if (degressSeparator && (minutePattern != null || secondPattern != null)){
			throw new IllegalArgumentException("Illegal pattern : decimal pattern for degress is incompatible with minute or second pattern!");
		}
		
		if (minuteSeparator && secondPattern != null){
			throw new IllegalArgumentException("Illegal pattern : decimal pattern for minute is incompatible with second pattern!");
		}
		
		// The map is built aside and swapped in only at the end, so an invalid pattern throws and
		// leaves the previous formatMap in use.
		formatMap = newFormatMap;
	}
	
    /**
     * Turns a rounded "60" into "59" and "60.00" into "59.99", so that a minute or second field
     * never shows 60. Only the first "60" after start is looked at, and a bare "60" is changed
     * only when it ends the text and no '.' follows it.
     */
    private static void normalizeMinutesOrSeconds(StringBuffer sb, int start){
    	String toNormalize = sb.substring(start);
    	int indexOf60 = toNormalize.indexOf("60");
    	if (indexOf60 != -1){
    		int indexOfCharAfter60 = indexOf60+2;
    		if (indexOf60 == toNormalize.length() -2){
    			if (toNormalize.indexOf(".") == -1){//case for 60
    				sb.replace(start+indexOf60, start+indexOfCharAfter60, "59");   					
    			}
    		}
    		else {
    			if (toNormalize.charAt(indexOfCharAfter60) == '.'){ //Case for 60.00
    				sb.replace(start+indexOf60, start+indexOfCharAfter60, "59");
    				boolean finish = false;
    				// Every '0' right after the point becomes '9', up to the first other digit:
    				// "60.00" becomes "59.99".
    				for (int i = start + indexOfCharAfter60 + 1; !finish &&  i < sb.length(); i++) {
    					if (sb.charAt(i) == '0'){
    						sb.replace(i, i+1, "9");//replace by 9
    					}
    					else {
    						finish = true;
    					}
    				}
    			}
    		}
    	}
    }
	
	/** Formats the objects in the <code>formatMap</code> */
	public StringBuffer format (Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Every sub-format gets the same wrapped value and derives its own part from it (degrees,
		// minutes, seconds or sign).
		Number value    = new Double(((Number)obj).doubleValue());
		Number modValue = new Double(mod(((Number)obj).doubleValue()));
		// A value equal to Double.MAX_VALUE or Double.MIN_VALUE appends nothing.
		if (!value.equals(new Double(Double.MAX_VALUE)) && !value.equals(new Double(Double.MIN_VALUE))){
			Iterator iter = formatMap.values().iterator();
			while (iter.hasNext()) {
				Format format = (Format) iter.next();
				format.format(modValue, toAppendTo, pos);
			}
		}
		return toAppendTo;
	}

	/** Parse the object in the source formatted */
	public Object parseObject (String source, ParsePosition pos)
	{
		// All fields read in pattern order from one shared ParsePosition, each one advancing it
		// for the next. A field that does not match gives null.
		Map valueMap = new HashMap(formatMap.size());
		Iterator iter = formatMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry   = (Map.Entry)iter.next();
			Format    format  = (Format   )entry.getValue();

			valueMap.put (entry.getKey(), format.parseObject(source, pos));
		}

		Number degrees = (Number)valueMap.get(DEGREES_PATTERN_KEY);
		// Without parsed degrees the whole result is null, whatever the other fields read.
		return degrees == null ? null : function (
				degrees,
				(Number)valueMap.get(MINUTE_PATTERN_KEY),
				(Number)valueMap.get(SECOND_PATTERN_KEY),
				(Number)valueMap.get(SIGN_PATTERN_KEY),
				(Number)valueMap.get(MINUS_SIGN_PATTERN_KEY),
				(Number)valueMap.get(DIRECTION_PATTERN_KEY));
	}

	/**
	 * Example: 12, 30, 36 gives 12 + 0.5 + 0.01 = 12.51. Each sign, minus-sign or direction value
	 * below zero negates the result, and the result is then wrapped by mod.
	 */
	private Double function (Number degrees, Number minutes, Number seconds, Number sign, Number minusSign, Number direction)
	{
		double result = degrees.doubleValue();

		if (minutes != null)
		{
			result += minutes.doubleValue() / 60.0;
		}

		if (seconds != null)
		{
			result += seconds.doubleValue() / 3600.0;
		}

		if ((sign != null) && (sign.doubleValue() < 0))
		{
			result = -result;
		}
		if ((minusSign != null) && (minusSign.doubleValue() < 0))
		{
			result = -result;
		}
		if ((direction != null) && (direction.doubleValue() < 0))
		{
			result = -result;
		}
		return new Double(mod(result));
	}

	/**
	 * Subclasses must override this method. This version always throws.
	 */
	public Object clone()
	{
		throw new RuntimeException("The method clone must be defined in the child class.");
	}
	
	private static class DegressFormat extends StaticSizeFormat{
		
		private static final long serialVersionUID = 1444708142476416367L;

		public DegressFormat(String pattern, DecimalFormatSymbols symbols){
			super(pattern, symbols);
			if (pattern.indexOf('.') < 0){
				setMaximumFractionDigits(0);
			}
			showSign = true;
		}
		
		/**
		 * Round degress.
		 * @param number
		 */
		public double function(double number){
			if (!showSign){
				number = Math.abs(number);
			}
			// With no fractional digits the degrees are truncated toward zero: 12.7 gives 12 and
			// -12.7 gives -12. This way the remaining fraction goes to the minutes and is not
			// rounded up into the next degree.
			if (getMaximumFractionDigits() <= 0){
				number = number < 0 ? Math.ceil(number) : Math.floor(number);
			}
			return number;
		}
		
	       /**
		 * Parses text from a string to produce a <code>Number</code>.
		 *
	     * @param text the string to be parsed
		 * @param pos a <code>ParsePosition</code> object with index and error index information.
		 * @return a <code>Number</code> object with the parsed value or <code>null</code> if the parse fails
		 * @see NumberFormat#parse(String, ParsePosition)
		 */
		public Number parse(String text, ParsePosition pos) {
			// An integer-only pattern parses only up to the first '.' after the position, so
			// "12.5" yields 12.
			int index = text.indexOf('.', pos.getIndex());
			return super.parse( 
						getPattern().indexOf('.') < 0 && index > 0 ? 
								text.substring(0, index) : text, 
						pos);
		}
	}
	
	private static class MinutesFormat extends StaticSizeFormat {
		
		private static final long serialVersionUID = -2967739260170039702L;
		private boolean useDecimalSeperator;

		public MinutesFormat(String pattern, DecimalFormatSymbols symbols) {
			super(pattern, symbols);
			useDecimalSeperator = pattern.contains(".");
		}
		
		/**
		 * Function to calculate the remains of minutes with degress.
		 */
		public double function(double degress){
			double minutes = Math.abs(degress);
			minutes = (minutes - Math.floor(minutes)) * 60;
			double second = (minutes - Math.floor(minutes)) * 60;
			// When the seconds are within 1e-6 of 60, the minutes are rounded to absorb the carry.
			// Example: 12.9999999999 gives 60 minutes, which is clamped to 59.
			if (Math.abs(second - 60) < 1e-6){
				minutes = Math.rint(minutes);
				if (minutes == 60){
					return 59;
				}
			}
			if (getMaximumFractionDigits() <= 0){
				minutes = Math.floor(minutes);
			}
			return minutes;
		}
		
		public Number parse(String text, ParsePosition pos) {
			int index = text.indexOf('.', pos.getIndex());
			return super.parse( 
						getPattern().indexOf('.') < 0 && index > 0 ? 
								text.substring(0, index) : text, 
						pos);
		}

    	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
    		if (!useDecimalSeperator){
    			result = super.format(number, result, fieldPosition);
    		}
    		else {
    			int start = result.length();
    			super.format(number, result, fieldPosition);
    			if (result.length() > start) {
    				normalizeMinutesOrSeconds(result, start);
    			}
    		}
    		return result;
    	}
    	
    	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
    		if (!useDecimalSeperator){
    			result = super.format(number, result, fieldPosition);
    		}
    		else {
    			int start = result.length();
    			super.format(number, result, fieldPosition);
    			if (result.length() > start) {
    				normalizeMinutesOrSeconds(result, start);
    			}
    		}
    		return result;
    	}
	}
	
	private static class SecondsFormat extends StaticSizeFormat{
		
		private static final long serialVersionUID = -4979363942028123567L;
		private boolean useDecimalSeperator;

		public SecondsFormat(String pattern, DecimalFormatSymbols symbols) {
			super(pattern, symbols);
			useDecimalSeperator = pattern.contains(".");
		}
		
		/**
		 * Example: 12.51 gives 30.6 minutes and 36 seconds.
		 */
		public double function(double degress){
			double minutes = Math.abs(degress);
			minutes = (minutes - Math.floor(minutes)) * 60;
			double second = (minutes - Math.floor(minutes)) * 60;
			// Seconds close to 60 have been carried into the minutes, so they show as 0. When the
			// minutes themselves reach 60, they show as 59 instead, matching the clamp in
			// MinutesFormat.
			if (Math.abs(second - 60) < 1e-6){
				second = Math.rint(minutes) == 60 ? 59 : 0;
			}
			else if (getMaximumFractionDigits() <= 0){
				// An integer-only field rounds rather than truncates, and a rounded 60 is shown as
				// 59.
				second = Math.round(second);
				second = second == 60 ? 59 : second;
			}
			return second;
		}
    	
    	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
    		if (!useDecimalSeperator){
    			result = super.format(number, result, fieldPosition);
    		}
    		else {
    			int start = result.length();
    			super.format(number, result, fieldPosition);
    			if (result.length() > start) {
    				normalizeMinutesOrSeconds(result, start);
    			}
    		}
    		return result;
    	}
    	
    	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
    		if (!useDecimalSeperator){
    			result = super.format(number, result, fieldPosition);
    		}
    		else {
    			int start = result.length();
    			super.format(number, result, fieldPosition);
    			if (result.length() > start) {
    				normalizeMinutesOrSeconds(result, start);
    			}
    		}
    		return result;
    	}

	}
	
	private static class StaticSizeFormat extends FunctionDecimalFormat {

		private static final long serialVersionUID = -8396951621026898774L;

		protected boolean showSign = false;

		protected int staticSize = -1;
		
		public StaticSizeFormat(String pattern, DecimalFormatSymbols symbols) {
			super(pattern, symbols);
		}
		
    	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
    		int start = result.length();
    		return formatSize(number, super.format(number, result, fieldPosition), start, fieldPosition);
    	}
    	
    	public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
    		int start = result.length();
    		return formatSize(number, super.format(number, result, fieldPosition), start, fieldPosition);
    	}
    	
    	/**
    	 * A leading '-' is not counted when the sign is shown. Example: staticSize 3 and output
    	 * "-5" count as 1 digit, and two spaces are inserted before the text.
    	 */
    	private StringBuffer formatSize(double number, StringBuffer result, int start, FieldPosition fieldPosition){
	    	int size = result.length() - start;
			if (number < 0 && showSign){
				size--;
			}
			if (staticSize > 0 && size != staticSize){
				for (int i = size; i < staticSize; i++) {
					result.insert(start, ' ');
				}
			}
			return result;
    	}
    	
	    /** 
	     * Parse the object with static size.
	     * 
	     * @param text the string to be parsed
		 * @param pos the position where the parsing is to begin.
		 */
		public Number parse(String text, ParsePosition pos) {
			if (staticSize > 0){
				int spaceCount = 0;
				// Leading padding spaces are skipped, but never the last character, so at least
				// one character is left for the number.
				while (pos.getIndex() + spaceCount < text.length() - 1 && text.charAt(pos.getIndex() + spaceCount) == ' '){
					spaceCount++;
				}
				pos.setIndex(pos.getIndex() + spaceCount);
			}
			return super.parse(text, pos);//call its super
		}
	}
	
	/** 
	 * Defines the format for the sign in positive/negative degrees. Usual for an object of this class 
	 * is direction ('H' pattern letter) and sign ('+' pattern letter).
	 */
	private static class SignFormat extends Format implements PatternFormat
	{
		private static final long serialVersionUID = 29589737488912099L;
		
	    private String positiveValue = null;
		
		private String negativeValue = null;

		private String pattern = null;

		private String positiveKey = null;

		private String negativeKey = null;
		
		private Locale locale = null;
		
	    private boolean hemisphereForZeroPositive = true;
	    
		/**
		 * Copies all state, so each pattern field owns its own SignFormat, separate from the
		 * shared constants and from directionFormat.
		 */
		private SignFormat(SignFormat signFormat)
		{
		    this.positiveValue = signFormat.positiveValue;
			this.negativeValue = signFormat.negativeValue;
			this.pattern	   = signFormat.pattern;
			this.positiveKey   = signFormat.positiveKey;
			this.negativeKey   = signFormat.negativeKey;
			this.locale        = signFormat.locale;
			this.hemisphereForZeroPositive = signFormat.hemisphereForZeroPositive;
		}

		private SignFormat (String positiveValue, String negativeValue, String pattern)
		{
			this.positiveValue = positiveValue;
			this.negativeValue = negativeValue;
			this.pattern       = pattern;
		}

		private SignFormat (Locale locale, String pattern, String positiveKey, String negativeKey)
		{
			this.positiveKey = positiveKey;
			this.negativeKey = negativeKey;
			setLocale(locale);
			
			this.pattern     = pattern;
		}

		/**
		 * Gets the use of hemisphere notation for zero.
		 * 
		 * @return Returns the hemisphereForZeroPositive.
		 */
		public boolean isHemisphereForZeroPositive()
		{
			return hemisphereForZeroPositive;
		}

		/**
		 * Sets the use of hemisphere notation for zero.<br>
		 * <br>If true, zero gets the positive hemisphere.
		 * If false, zero gets the negative hemisphere.
		 * 
		 * @param sign If set, use positive hemisphere for zero else use negative hemisphere.
		 *
		 */
		public void setHemisphereForZeroPositive(boolean sign)
		{
			this.hemisphereForZeroPositive = sign;
		}
		
		public void setLocale(Locale locale) {
			this.locale = locale;
			// Texts come from the bundle named after LongitudeLatitudeFormat only when both keys
			// are set. Fixed sign formats keep the texts they were built with.
			if (this.positiveKey != null && this.negativeKey != null){
				ResourceBundle r = ResourceBundle.getBundle (LongitudeLatitudeFormat.class.getName(), locale);
				this.positiveValue = r.getString(this.positiveKey);
				this.negativeValue = r.getString(this.negativeKey);
			}
		}
		
		public Locale getLocale() {
			return locale;
		}
		
		/** Formats direction and sign field of longitude or latitude. */
		public StringBuffer format (Object obj, StringBuffer toAppendTo, FieldPosition pos)
		{
			// Decides the side for zero: 0 gets the positive text when the flag is set and the
			// negative text when it is cleared. -0.0 is treated like 0.
			if (hemisphereForZeroPositive){
				toAppendTo.append (((Number)obj).doubleValue() < 0 ? negativeValue : positiveValue);
			}
			else {
				toAppendTo.append (((Number)obj).doubleValue() <= 0 ? negativeValue : positiveValue);
			}
			return toAppendTo;
		}
	
		/** Parses the object in the source.*/
		public Object parseObject (String source, ParsePosition pos)
		{
			Short result;
			// The positive text is tried first. Short 1 or -1 is what function() tests against
			// zero. When neither text matches, the position is left unchanged.
			if (source.startsWith(positiveValue, pos.getIndex())){
				pos.setIndex(pos.getIndex() + positiveValue.length());
				result = NumberUtils.SHORT_ONE;
			}
			else if (source.startsWith(negativeValue, pos.getIndex())){
				pos.setIndex(pos.getIndex() + negativeValue.length());
				result = NumberUtils.SHORT_MINUS_ONE;
			}
			else {
				result = null;
			}
			return result;
		}
	
		public String getPattern() 
		{ 
			return pattern; 
		}
	}
}
