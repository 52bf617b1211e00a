/*
 * Formats and parses longitude or latitude values through a pattern that mixes degree, minute,
 * second, sign and hemisphere letters with plain text. applyPattern splits the pattern into an
 * ordered map of sub-formats, one per letter sequence or text run. Every setter rebuilds that map
 * and then calls fireFormatChanged. format reduces the value through the subclass's mod, then lets
 * each sub-format append its own part of the same whole coordinate, in pattern order. parseObject
 * walks the same map with one shared ParsePosition and sums degrees, minutes/60 and seconds/3600
 * before applying any sign or hemisphere.
 */
package fr.mellaren.common.util.text;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Format longitude and latitude value with pattern.<br>
 * Twelve patterns are defined :<br>
 * <ul>
 *      <li>'d' delivres the degress unit mandatory </li>
 *      <li>'D' delivres the degress unit refer to a constant digits number, prepending by ZERO when number digits is inferior </li>
 *      <li>'E' delivres the degress unit refer to a constant digits number, prepending by SPACE when number digits is inferior </li>
 *      <li>'m' delivres the minutes unit mandatory </li>
 *      <li>'M' delivres the minutes unit refer to a constant digits number, prepending by ZERO when number digits is inferior </li>
 *      <li>'N' delivres the minutes unit refer to a constant digits number, prepending by SPACE when number digits is inferior </li>
 *      <li>'s' delivres the seconds unit mandatory </li>
 *      <li>'S' delivres the seconds unit refer to a constant digits number, prepending by ZERO when number digits is inferior </li>
 *      <li>'T' delivres the seconds unit refer to a constant digits number, prepending by SPACE when number digits is inferior </li>
 *      <li>'H' delivres the direction or hemisphere (for example 'N' or 'S')</li>
 *      <li>'+' delivres the symbol '+' for the positive value </li>
 *      <li>'-' delivres the symbol '-' for the negative value </li>
 * </ul>
 * The characters '+' and '-' can not be used in the same pattern.<br>
 * A decimal pattern for the degress is incompatible with a minutes or seconds pattern,
 * and a decimal pattern for the minutes is incompatible with a seconds pattern.<br>
 */
public abstract class LongitudeLatitudeFormat extends DefaultEventFormat implements PatternFormat {

  public static final char DIRECTION_PATTERN_LETTER = 'H';

  /**
   * '+' writes "+" or "-" and '-' writes a space or "-", so the sign column is one character wide
   * either way.
   */
  public static final char SIGN_PATTERN_LETTER = '+';

  public static final char MINUS_SIGN_PATTERN_LETTER = '-';
  
  public static final char DEGREES_PATTERN_LETTER = 'd';
  
  public static final char DEGREES_OR_ZERO_PATTERN_LETTER = 'D';
  
  public static final char DEGREES_OR_SPACE_PATTERN_LETTER = 'E';

  public static final char MINUTE_PATTERN_LETTER = 'm';
  
  public static final char MINUTE_OR_ZERO_PATTERN_LETTER = 'M';
  
  public static final char MINUTE_OR_SPACE_PATTERN_LETTER = 'N';
  
  public static final char SECOND_PATTERN_LETTER = 's';
  
  public static final char SECOND_OR_ZERO_PATTERN_LETTER = 'S';
  
  public static final char SECOND_OR_SPACE_PATTERN_LETTER = 'T';
  
  /**
   * The character after '/' is kept as plain text, so "/d" prints a literal 'd' and "//" prints a
   * single '/'.
   */
  public static final char ESCAPE_CHARACTER = '/';

  /**
   * Map keys for formatMap. The zero and space variants use the key of their plain letter, so 'D',
   * 'E' and 'd' all share DEGREES_PATTERN_KEY and each unit can hold only one entry.
   */
  private static final Character DIRECTION_PATTERN_KEY = new Character(DIRECTION_PATTERN_LETTER);

  private static final Character SIGN_PATTERN_KEY = new Character(SIGN_PATTERN_LETTER);

  private static final Character MINUS_SIGN_PATTERN_KEY = new Character(MINUS_SIGN_PATTERN_LETTER);

  private static final Character DEGREES_PATTERN_KEY = new Character(DEGREES_PATTERN_LETTER);
  
  private static final Character MINUTE_PATTERN_KEY = new Character(MINUTE_PATTERN_LETTER);
  
  private static final Character SECOND_PATTERN_KEY = new Character(SECOND_PATTERN_LETTER);

  private static final long serialVersionUID = -6456453294576365731L;

  /**
   * The signs format for the "+" pattern.
   */
  protected static final LongitudeLatitudeFormat.SignFormat SIGN_FORMAT = new LongitudeLatitudeFormat.SignFormat("+", "-", "+");

  /**
   * The signs format for the "-" pattern.
   */
  protected static final LongitudeLatitudeFormat.SignFormat MINUS_SIGN_FORMAT = new LongitudeLatitudeFormat.SignFormat(" ", "-", "-");

  /**
   * Pattern define for the format.
   */
  private String pattern = null;
  
  /**
   * The direction format for pattern "H".
   */
  private LongitudeLatitudeFormat.SignFormat directionFormat = null;

  /**
   * The map of formats extract from the pattern.
   */
  private Map formatMap = new LinkedHashMap(10);

  /**
   * Locale of the format.
   */
  private Locale locale = null;
  
  /**
   * Symbols of the format.
   */
  private DecimalFormatSymbols decimalFormatSymbols = null;
  
  /**
   * Indicates the sign of the zero value (only if the pattern stipulate an sign). <br>
   */
  private boolean hemisphereForZeroPositive = true;
  
  /**
   * <code>true</code> if the symbols are taken from the locale
   */
  private final boolean useLocaleSymbols;

  /**
   * Creates a format associated to the given locale.<br>
   * @param pattern a string which indicate the pattern of the format<br>
   * @param locale the locale used for the format of localized data. If <code>null</code>, the default locale is used.<br>
   * @param decimalFormatSymbols the symbols for the pattern which can be more localized than the locale<br>
   * @param positiveKey key of the string for the positive (example NORTH)<br>
   * @param negativeKey key of the string for the negative (example SOUTH)<br>
   * @exception IllegalArgumentException if the pattern contains bad characters<br>
   */
  public LongitudeLatitudeFormat(String pattern, Locale locale, DecimalFormatSymbols decimalFormatSymbols, String positiveKey, String negativeKey) {
    // A null locale falls back to the default, so locale is non-null once construction ends.
    this.locale = locale == null ? Locale.getDefault() : locale;
    // Null symbols mean the symbols follow the locale: updateSymbols rebuilds them here and again
    // on each setLocale.
    this.useLocaleSymbols = decimalFormatSymbols == null;
    this.decimalFormatSymbols = decimalFormatSymbols;
    updateSymbols();
    // Loads the hemisphere texts for positiveKey and negativeKey from the resource bundle. A
    // missing bundle or key makes ResourceBundle throw MissingResourceException.
    this.directionFormat = new SignFormat(this.locale, String.valueOf(DIRECTION_PATTERN_LETTER), positiveKey, negativeKey);
    this.pattern = pattern;
    // Must run last, because applyPattern clones decimalFormatSymbols into each numeric sub-format
    // and copies directionFormat for an 'H' entry.
    applyPattern();
  }
  
  protected void updateSymbols() { 
    // Symbols passed in explicitly are kept across locale changes.
    if (!this.useLocaleSymbols) {
      return;
    }
    decimalFormatSymbols = new DecimalFormatSymbols(locale);
  }

  /**
   * Indicates the sign of the zero value (only if the pattern stipulate an sign). <br>
   * @return <code>true</code> for the positive sign
   */
  public boolean isHemisphereForZeroPositive() {
    return hemisphereForZeroPositive;
  }

  /**
   * Indicates the sign of the zero value (only if the pattern stipulate an sign). <br>
   * @param hemisphereForZeroPositive the sign for the zero value (only if the pattern stipulate an sign). <br>
   */
  public void setHemisphereForZeroPositive(boolean hemisphereForZeroPositive) {
    // Checked again under the lock so that concurrent callers rebuild only once. The 'H' entry in
    // formatMap is a copy of directionFormat, so applyPattern must run after the flag changes for
    // that entry to see it. Only the hemisphere entry follows this flag; the '+' and '-' entries
    // keep treating zero as positive.
    if (this.hemisphereForZeroPositive != hemisphereForZeroPositive) {
      synchronized (this) {
        if (this.hemisphereForZeroPositive != hemisphereForZeroPositive) {
          this.hemisphereForZeroPositive = hemisphereForZeroPositive;
          directionFormat.setHemisphereForZeroPositive(hemisphereForZeroPositive);
          applyPattern();
          fireFormatChanged();
        }
      }
    }
  }

  /**
   * Set the locale used for the localized data (like translation,...).<br>
   * @param locale the locale used for the localized datas.<br>
   * @see #getLocale()
   */
  public void setLocale(Locale locale) {
    // Reloads the hemisphere texts and, when the symbols follow the locale, the symbols too.
    // applyPattern then copies both into fresh sub-formats.
    if (!this.locale.equals(locale)) {
      synchronized (this) {
        if (!this.locale.equals(locale)) {
          this.locale = locale;
          updateSymbols();
          this.directionFormat.setLocale(locale);
          applyPattern();
          fireFormatChanged();
        }
      }
    }
  }

  /**
   * Gets the locale used for the localized data (like translation,...).<br>
   * @return the locale used for the localized datas.<br>
   * @see #setLocale(Locale)
   */
  public Locale getLocale() {
    return this.locale;
  }

  public String getPattern() {
    return pattern;
  }
  
  /**
   * @return symbols of the format
   */
  public DecimalFormatSymbols getDecimalFormatSymbols() {
    return this.decimalFormatSymbols;
  }

  /**
   * Sets the symbols of the format
   *
   */
  public void setDecimalFormatSymbols(DecimalFormatSymbols newSymbols) {
    // Compared by reference, so an equal but distinct instance still triggers a rebuild, and each
    // numeric sub-format receives its own clone. If the constructor got null symbols, a later
    // setLocale replaces these with the locale's symbols.
    if (this.decimalFormatSymbols != newSymbols) {
      synchronized (this) {
        if (this.decimalFormatSymbols != newSymbols) {
          this.decimalFormatSymbols = newSymbols;
          applyPattern();
          fireFormatChanged();
        }
      }
    }
  }
  
  /**
   * Set a new pattern to this format :
   *
   */
  public void setPattern(String newPattern) {
    // A null pattern is ignored. applyPattern assigns formatMap only once the whole pattern is
    // valid, so restoring the old pattern string on IllegalArgumentException leaves the format
    // exactly as it was.
    if (newPattern != null && !StringUtilities.equals(this.pattern, newPattern)) {
      synchronized (this) {
        if (!StringUtilities.equals(this.pattern, newPattern)) {
          String oldPattern = this.pattern;
          this.pattern = newPattern;
          try {
            applyPattern();
          }
          catch (IllegalArgumentException e) {
            this.pattern = oldPattern;
            throw e;
          }
          fireFormatChanged();
        }
      }
    }
  }
  
  public String getPositiveString() {
    // Checked in the order 'H', '+', '-', so hemisphere text wins when a pattern holds both.
    // Returns null when the pattern has no sign letter.
    if (formatMap.containsKey(DIRECTION_PATTERN_KEY)) {
      return directionFormat.positiveValue;
    }
    else if (formatMap.containsKey(SIGN_PATTERN_KEY)) {
      return "+";
    }
    else if (formatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) {
      return " ";
    }
    return null;
  }
  
  /**
   * Mirrors getPositiveString; both sign letters use "-" for negative values.
   */
  public String getNegativeString() {
    if (formatMap.containsKey(DIRECTION_PATTERN_KEY)) {
      return directionFormat.negativeValue;
    }
    else if (formatMap.containsKey(SIGN_PATTERN_KEY)) {
      return "-";
    }
    else if (formatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) {
      return "-";
    }
    return null;
  }
  
  public boolean hasOnlyDegress() {
    Map formats = this.formatMap;
    // True whenever no minute or second entry exists, which includes patterns with no degrees
    // entry at all.
    return !(formats.containsKey(MINUTE_PATTERN_KEY) || formats.containsKey(SECOND_PATTERN_KEY));
  }
  
  public boolean hasDirectionPattern() {
    return this.formatMap.containsKey(DIRECTION_PATTERN_KEY);
  }
  
  /**
   * @return the maximum number of fraction digits of the degress
   */
  public int getDegressFractionDigit() {
    // Requires a degrees letter in the pattern; without one, the map lookup yields null and the
    // call fails.
    return ((DegressFormat)formatMap.get(DEGREES_PATTERN_KEY)).getMaximumFractionDigits();
  }
  
  /**
   * Width of the integer degree part. applyPattern sets "###" or "000" to this length, so the
   * number of degree letters written in the pattern does not decide it.
   */
  public abstract int getDegreesDigit();

  /**
   * Applied to the value before formatting and to the parsed sum before it is returned.
   */
  protected abstract double mod(double value);

  public abstract double getMaximalValue();

  public abstract double getMinimumValue();
  
  /**
   * Parses the pattern for this format into the degrees, minutes, seconds, sign, direction and plain text formats.<br>
   * @exception IllegalArgumentException if the pattern is illegal
   */
  private synchronized void applyPattern() throws IllegalArgumentException {
    // Built in a local map and assigned only at the end, so any IllegalArgumentException leaves
    // the previous formatMap in use. Insertion order is pattern order, which format and
    // parseObject rely on.
    Map formatMap = new LinkedHashMap(10);
    boolean degreesDecimal = false;
    String minutesFormatPattern = null;
    String secondsFormatPattern = null;
    // Records which degree letter opened the degrees sequence: 'D' gives zero padding, 'E' gives
    // space padding, and 'd' gives neither.
    int degreesControl = 'd';
    String degressFormatPattern = null;
    boolean minutesDecimal = false;
    DegressFormat degressFormat = null;
    boolean secondsDecimal = false;
    // Counter used as the Integer key of each plain text run, so several runs can coexist beside
    // the Character keys.
    int staticText = 0;
    int patternEnd;
    // Each case moves patternEnd to the last character it consumed, and the next pass starts right
    // after it.
    for (int patternIndex = 0; patternIndex < this.pattern.length(); patternIndex = patternEnd + 1) {
      char currentPatertnCharacter = this.pattern.charAt(patternIndex);
      patternEnd = patternIndex;
      switch (currentPatertnCharacter) {
        case SIGN_PATTERN_LETTER:
          // '+' and '-' exclude each other and each may appear once. The stored entry is a copy of
          // the shared static template.
          if (formatMap.containsKey(SIGN_PATTERN_KEY)) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + SIGN_PATTERN_LETTER + "' is authorized only one time (at index " + patternIndex + ") !");
          }
          else {
            if (formatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) {
              throw new IllegalArgumentException("Illegal pattern : Characters '" + SIGN_PATTERN_LETTER + "' and '" + MINUS_SIGN_PATTERN_KEY + "' are not authorized in the same pattern  !");
            }
          }
          formatMap.put(SIGN_PATTERN_KEY, new SignFormat(SIGN_FORMAT));
          break;
        case MINUS_SIGN_PATTERN_LETTER:
          if (formatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + MINUS_SIGN_PATTERN_KEY + "' is authorized only one time (at index " + patternIndex + ") !");
          }
          else {
            if (formatMap.containsKey(SIGN_PATTERN_KEY)) {
              throw new IllegalArgumentException("Illegal pattern : Characters '" + SIGN_PATTERN_LETTER + "' and '" + MINUS_SIGN_PATTERN_KEY + "' are not authorized in the same pattern  !");
            }
          }
          formatMap.put(MINUS_SIGN_PATTERN_KEY, new SignFormat(MINUS_SIGN_FORMAT));
          break;
        case DIRECTION_PATTERN_LETTER:
          if (formatMap.containsKey(DIRECTION_PATTERN_KEY)) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + DIRECTION_PATTERN_LETTER + "' is authorized only one time (at index " + patternIndex + ") !");
          }
          // The hemisphere entry copies directionFormat as it is now, which is why the locale and
          // zero-rule setters call applyPattern again.
          formatMap.put(DIRECTION_PATTERN_KEY, new SignFormat(this.directionFormat));
          break;
        case DEGREES_OR_ZERO_PATTERN_LETTER:
          // Only the letter that opens the sequence sets degreesControl before falling through.
          // Later letters are consumed by the scan below and cannot change it.
          if (!degreesDecimal && degreesControl == 'd') {
            // 68 == 'D'
            degreesControl = 68;
          }
        case DEGREES_OR_SPACE_PATTERN_LETTER:
          if (!degreesDecimal && degreesControl == 'd') {
            // 69 = 'E'
            degreesControl = 69;
          }
        case DEGREES_PATTERN_LETTER: {
          // A second degrees sequence anywhere in the pattern is rejected, whatever letter opens
          // it.
          if (degressFormatPattern != null) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + this.pattern.charAt(patternIndex) + "' sequence is authorized only one time (at index " + patternIndex + ") !");
          }
          // extends the sequence over the degrees letters and at most one decimal separator
          boolean ended = false;
          // Absorbs the following degree letters of any kind and at most one '.'. For "Dd.ddH" the
          // sequence is "Dd.dd", and 'H' starts the next entry.
          while (!ended) {
            int nextIndex = patternEnd + 1;
            if (nextIndex < this.pattern.length()) {
              char nextCaracter = this.pattern.charAt(nextIndex);
              if (nextCaracter == DEGREES_PATTERN_LETTER || nextCaracter == DEGREES_OR_ZERO_PATTERN_LETTER
                  || nextCaracter == DEGREES_OR_SPACE_PATTERN_LETTER) {
                patternEnd = nextIndex;
                continue;
              }
              if (nextCaracter == '.' && !degreesDecimal) {
                patternEnd = nextIndex;
                degreesDecimal = true;
                continue;
              }
            }
            ended = true;
          }
          // A trailing '.' with no decimal letters after it goes back to the plain text that
          // follows. For "dd." the sequence is "dd" and '.' becomes text.
          if (this.pattern.charAt(patternEnd) == '.') {
            patternEnd--;
            degreesDecimal = false;
          }
          degressFormatPattern = this.pattern.substring(patternIndex, patternEnd + 1);
          String decimalPattern = "";
          if (degreesDecimal) {
            // Only the decimal letters keep their meaning: 'D' becomes a forced '0' digit, while
            // 'd' and 'E' become optional '#' digits. So ".dD" gives ".#0".
            int decimalSeparatorIndex = degressFormatPattern.indexOf('.');
            StringBuilder decimals = new StringBuilder(degressFormatPattern.substring(decimalSeparatorIndex));
            StringUtilities.replaceChar(decimals, DEGREES_OR_SPACE_PATTERN_LETTER, '#');
            StringUtilities.replaceChar(decimals, DEGREES_PATTERN_LETTER, '#');
            StringUtilities.replaceChar(decimals, DEGREES_OR_ZERO_PATTERN_LETTER, '0');
            decimalPattern = decimals.toString();
          }
          // The integer part ignores how many degree letters were written. With a width of 3 from
          // getDegreesDigit, "Dd.dd" becomes "000.##" and "dd" becomes "###".
          StringBuffer degininalPattern = new StringBuffer(degressFormatPattern.length());
          if (degreesControl != DEGREES_OR_ZERO_PATTERN_LETTER) {
            degininalPattern.append("###");
            degininalPattern.setLength(getDegreesDigit());
          }
          else {
            degininalPattern.append("000");
            degininalPattern.setLength(getDegreesDigit());
          }
          if (degreesDecimal) {
            degininalPattern.append(decimalPattern);
          }
          degressFormatPattern = degininalPattern.toString();

          // Each numeric entry gets its own clone of the symbols. Changes to the shared instance
          // reach the built formats only through the next applyPattern.
          degressFormat = new DegressFormat(degressFormatPattern, (DecimalFormatSymbols) this.decimalFormatSymbols.clone());
          // For space padding, staticSize is the full length of the built pattern. With "###.##"
          // the value 12.5 prints as "12.5" and is padded on the left to "  12.5".
          if (degreesControl == DEGREES_OR_SPACE_PATTERN_LETTER) {
            degressFormat.staticSize = degressFormatPattern.length();
          }
          formatMap.put(DEGREES_PATTERN_KEY, degressFormat);
          break;
        }
        case MINUTE_OR_ZERO_PATTERN_LETTER:
        case MINUTE_OR_SPACE_PATTERN_LETTER:
        case MINUTE_PATTERN_LETTER: {
          if (minutesFormatPattern != null) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + this.pattern.charAt(patternIndex) + "' sequence is authorized only one time (at index " + patternIndex + ") !");
          }
          // a following space letter before the decimal separator pads the minutes with spaces
          boolean specialCase = false;
          boolean ended = false;
          while (!ended) {
            int nextIndex = patternEnd + 1;
            if (nextIndex < this.pattern.length()) {
              char nextCaracter = this.pattern.charAt(nextIndex);
              if (nextCaracter == MINUTE_PATTERN_LETTER || nextCaracter == MINUTE_OR_ZERO_PATTERN_LETTER) {
                patternEnd = nextIndex;
                continue;
              }
              // Only an 'N' that follows the opening letter and comes before the '.' turns on
              // space padding. A sequence such as "N" or "Nm", where 'N' only opens it, does not.
              if (nextCaracter == MINUTE_OR_SPACE_PATTERN_LETTER) {
                if (!minutesDecimal) {
                  specialCase = true;
                }
                patternEnd = nextIndex;
                continue;
              }
              if (nextCaracter == '.' && !minutesDecimal) {
                patternEnd = nextIndex;
                minutesDecimal = true;
                continue;
              }
            }
            ended = true;
          }
          // As for degrees, a trailing '.' is left to the following text, and the minutes stay
          // integer.
          if (this.pattern.charAt(patternEnd) == '.') {
            patternEnd--;
            minutesDecimal = false;
          }
          minutesFormatPattern = this.pattern.substring(patternIndex, patternEnd + 1);
          // For space padding, the pattern is rebuilt by StringUtilities.prependChar from its
          // decimal part (or from an empty string) and the sequence length, with '#' as the fill
          // character.
          if (specialCase) {
            int decimalSeparatorIndex = minutesFormatPattern.indexOf('.');
            minutesFormatPattern = StringUtilities.prependChar(decimalSeparatorIndex > 0 ? minutesFormatPattern.substring(decimalSeparatorIndex) : "", minutesFormatPattern.length(), '#');
          }
          // 'm' and 'N' become optional digits and 'M' becomes a forced digit, so "MM.m" gives
          // "00.#".
          minutesFormatPattern = minutesFormatPattern.replace(MINUTE_PATTERN_LETTER, '#').replace(MINUTE_OR_ZERO_PATTERN_LETTER, '0').replace(MINUTE_OR_SPACE_PATTERN_LETTER, '#');
          MinutesFormat minutesFormat = new MinutesFormat(minutesFormatPattern, (DecimalFormatSymbols) this.decimalFormatSymbols.clone());
          if (specialCase) {
            // staticSize is the length of the final pattern; shorter outputs get leading spaces.
            minutesFormat.staticSize = minutesFormatPattern.length();
          }
          formatMap.put(MINUTE_PATTERN_KEY, minutesFormat);
          break;
        }
        case SECOND_OR_ZERO_PATTERN_LETTER:
        case SECOND_OR_SPACE_PATTERN_LETTER:
        case SECOND_PATTERN_LETTER: {
          if (secondsFormatPattern != null) {
            throw new IllegalArgumentException("Illegal pattern : Character '" + this.pattern.charAt(patternIndex) + "' sequence is authorized only one time (at index " + patternIndex + ") !");
          }
          // a following space letter before the decimal separator pads the seconds with spaces
          boolean specialCase = false;
          boolean ended = false;
          while (!ended) {
            int nextIndex = patternEnd + 1;
            if (nextIndex < this.pattern.length()) {
              char nextCaracter = this.pattern.charAt(nextIndex);
              // Same scan as for minutes: 'T' after the opening letter and before '.' turns on
              // space padding.
              if (nextCaracter == SECOND_PATTERN_LETTER || nextCaracter == SECOND_OR_ZERO_PATTERN_LETTER) {
                patternEnd = nextIndex;
                continue;
              }
              if (nextCaracter == SECOND_OR_SPACE_PATTERN_LETTER) {
                if (!secondsDecimal) {
                  specialCase = true;
                }
                patternEnd = nextIndex;
                continue;
              }
              if (nextCaracter == '.' && !secondsDecimal) {
                patternEnd = nextIndex;
                secondsDecimal = true;
                continue;
              }
            }
            ended = true;
          }
          // A trailing '.' is left to the following plain text.
          if (this.pattern.charAt(patternEnd) == '.') {
            patternEnd--;
          }
          secondsFormatPattern = this.pattern.substring(patternIndex, patternEnd + 1);
          if (specialCase) {
            int decimalSeparatorIndex = secondsFormatPattern.indexOf('.');
            secondsFormatPattern = StringUtilities.prependChar(decimalSeparatorIndex > 0 ? secondsFormatPattern.substring(decimalSeparatorIndex) : "", secondsFormatPattern.length(), '#');
          }
          // Same mapping as for minutes: 's' and 'T' become '#', and 'S' becomes '0'.
          secondsFormatPattern = secondsFormatPattern.replace(SECOND_PATTERN_LETTER, '#').replace(SECOND_OR_ZERO_PATTERN_LETTER, '0').replace(SECOND_OR_SPACE_PATTERN_LETTER, '#');
          SecondsFormat secondsFormat = new SecondsFormat(secondsFormatPattern, (DecimalFormatSymbols) this.decimalFormatSymbols.clone());
          if (specialCase) {
            secondsFormat.staticSize = secondsFormatPattern.length();
          }
          formatMap.put(SECOND_PATTERN_KEY, secondsFormat);
          break;
        }
        default: {
          // plain text runs until the next pattern letter, an escaped character is kept as text
          if (currentPatertnCharacter == ESCAPE_CHARACTER && patternEnd + 1 < this.pattern.length()) {
            // A leading '/' consumes the next character, so "/d" starts a text run that holds 'd'.
            patternEnd++;
          }
          boolean ended = false;
          while (!ended) {
            int nextIndex = patternEnd + 1;
            if (nextIndex < this.pattern.length()) {
              char nextCaracter = this.pattern.charAt(nextIndex);
              // An escape inside the run also swallows the character after it. An escape that ends
              // the pattern after other text is rejected.
              if (nextCaracter == ESCAPE_CHARACTER) {
                patternEnd += 2;
                if (patternEnd >= this.pattern.length()) {
                  throw new IllegalArgumentException("Illegal pattern : the last caracter is escape character \"\\\"");
                }
                continue;
              }
              // The run stops just before the next pattern letter in this list.
              if (nextCaracter != SIGN_PATTERN_LETTER
                  && nextCaracter != DIRECTION_PATTERN_LETTER && nextCaracter != DEGREES_PATTERN_LETTER
                  && nextCaracter != MINUTE_PATTERN_LETTER && nextCaracter != SECOND_PATTERN_LETTER
                  && nextCaracter != DEGREES_OR_ZERO_PATTERN_LETTER && nextCaracter != DEGREES_OR_SPACE_PATTERN_LETTER
                  && nextCaracter != MINUTE_OR_ZERO_PATTERN_LETTER && nextCaracter != MINUTE_OR_SPACE_PATTERN_LETTER
                  && nextCaracter != SECOND_OR_ZERO_PATTERN_LETTER && nextCaracter != SECOND_OR_SPACE_PATTERN_LETTER) {
                patternEnd = nextIndex;
                continue;
              }
            }
            ended = true;
          }
          StringBuffer plaintText = new StringBuffer(this.pattern.substring(patternIndex, patternEnd + 1));
          // Deleting an escape shifts the next character into position k, and k++ then skips it.
          // So "//" leaves one '/' and "/H" leaves 'H'.
          for (int k = 0; k < plaintText.length(); k++) {
            if (plaintText.charAt(k) == ESCAPE_CHARACTER) {
              plaintText.deleteCharAt(k);
            }
          }
          // Text entries keep their place in pattern order among the numeric and sign entries.
          formatMap.put(new Integer(staticText), new StaticTextFormat(plaintText.toString()));
          staticText++;
          break;
        }
      }
    }
    // With a sign or hemisphere entry present, the degrees drop their own minus sign so that the
    // sign is written only once.
    if ((formatMap.containsKey(DIRECTION_PATTERN_KEY) || formatMap.containsKey(SIGN_PATTERN_KEY) || formatMap.containsKey(MINUS_SIGN_PATTERN_KEY)) && degressFormatPattern != null) {
      degressFormat.showSign = false;
    }
    // Checked after the walk, so the order of units does not matter: "d.dd m" fails just as "m
    // d.dd" does.
    if (degreesDecimal && (minutesFormatPattern != null || secondsFormatPattern != null)) {
      throw new IllegalArgumentException("Illegal pattern : decimal pattern for degress is incompatible with minute or second pattern!");
    }
    if (minutesDecimal && secondsFormatPattern != null) {
      throw new IllegalArgumentException("Illegal pattern : decimal pattern for minute is incompatible with second pattern!");
    }
    this.formatMap = formatMap;
  }

  /**
   * Formats a coordinates
   * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
   */
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    // A non-Number argument ends in ClassCastException.
    double value = ((Number) obj).doubleValue();
    // Double.MAX_VALUE and Double.MIN_VALUE produce no output at all. Double.MIN_VALUE is the
    // smallest positive double, not the most negative one. Double.equals compares bit patterns, so
    // only those exact values match.
    Double maximumValue = new Double(Double.MAX_VALUE);
    Double minimumValue = new Double(Double.MIN_VALUE);
    Double coordinate = new Double(value);
    if (coordinate.equals(maximumValue) || coordinate.equals(minimumValue)) {
      return toAppendTo;
    }
    // Every sub-format receives the same whole reduced value and extracts its own part from it.
    value = mod(value);
    coordinate = new Double(value);
    Collection formats = this.formatMap.values();
    // Entries append in pattern order. For "dd°mm'H" the result reads degrees, "°", minutes, "'",
    // then the hemisphere text.
    for (Iterator iter = formats.iterator(); iter.hasNext();) {
      Format format = (Format) iter.next();
      format.format(coordinate, toAppendTo, pos);
    }
    return toAppendTo;
  }

  public Object parseObject(String source, ParsePosition pos) {
    // Every entry parses from the same ParsePosition in pattern order, so each starts where the
    // previous one stopped. An entry that does not match records null, and the walk goes on.
    Map parsedValue = new HashMap(this.formatMap.size());
    for (Iterator iter = this.formatMap.entrySet().iterator(); iter.hasNext();) {
      Map.Entry element = (Map.Entry) iter.next();
      Format format = (Format) element.getValue();
      Object value = format.parseObject(source, pos);
      parsedValue.put(element.getKey(), value);
    }
    Number degree = (Number) parsedValue.get(DEGREES_PATTERN_KEY);
    double parsingResult = 0;
    // Without parsed degrees there is no result, even when minutes or seconds were read.
    if (degree == null) {
      return null;
    }
    parsingResult = degree.doubleValue();

    // Example: degrees 12, minutes 30 and seconds 36 sum to 12 + 0.5 + 0.01 = 12.51.
    Number minute = (Number) parsedValue.get(MINUTE_PATTERN_KEY);
    if (minute != null) {
      parsingResult += minute.doubleValue() / 60d;
    }
    Number seconds = (Number) parsedValue.get(SECOND_PATTERN_KEY);
    if (seconds != null) {
      parsingResult += seconds.doubleValue() / 3600d;
    }
    // Each sign source that reads its negative text flips the result. A pattern with both '+' and
    // 'H', where both read negative, therefore ends positive.
    Number sign = (Number) parsedValue.get(SIGN_PATTERN_KEY);
    if (sign != null) {
      if (sign.doubleValue() < 0) {
        parsingResult = -parsingResult;
      }
    }
    Number minusSign = (Number) parsedValue.get(MINUS_SIGN_PATTERN_KEY);
    if (minusSign != null) {
      if (minusSign.doubleValue() < 0) {
        parsingResult = -parsingResult;
      }
    }
    Number direction = (Number) parsedValue.get(DIRECTION_PATTERN_KEY);
    if (direction != null) {
      if (direction.doubleValue() < 0) {
        parsingResult = -parsingResult;
      }
    }
    // The sum is reduced by the subclass's mod, just like a value passed to format.
    return new Double(mod(parsingResult));
  }
  
  public Object clone() { 
    // Subclasses must override clone, because this version always throws.
    throw new RuntimeException("The method clone must be defined in the child class.");
  }
  

  /**
   * Rewrites a rounded "60" to "59" in the text appended from minuteOrSecondsIndex onward, so
   * rounding never shows a full minute or second. Text with no '.' that ends in "60" becomes "59".
   * A "60" followed by '.' becomes "59", and the zeros right after the '.' become 9s, so "60.00"
   * turns into "59.99". Only the first "60" found is examined.
   */
  private static void normalizeMinutesOrSeconds(StringBuffer staticSeconds, int minuteOrSecondsIndex) {
    String minutesOrSecondesString = staticSeconds.substring(minuteOrSecondsIndex);
    int indexOfSixty = minutesOrSecondesString.indexOf("60");
    if (indexOfSixty != -1) {
      if (indexOfSixty == minutesOrSecondesString.length() - 2) {
        if (minutesOrSecondesString.indexOf(".") == -1) {
          staticSeconds.replace(indexOfSixty + minuteOrSecondsIndex, minuteOrSecondsIndex + indexOfSixty + 2, "59");
        }
      }
      else {
        if (minutesOrSecondesString.charAt(indexOfSixty + 2) == '.') {
          staticSeconds.replace(indexOfSixty + minuteOrSecondsIndex, minuteOrSecondsIndex + indexOfSixty + 2, "59");
          boolean end = false;
          for (int k = indexOfSixty + 2 + minuteOrSecondsIndex + 1; !end && k < staticSeconds.length(); k++) {
            char currentChar = staticSeconds.charAt(k);
            if (currentChar == '0') {
              staticSeconds.replace(k, k + 1, "9");
            }
            else {
              end = true;
            }
          }
        }
      }
    }
  }

  /**
   * Writes and reads one of two fixed texts chosen by the value's sign. Parsing returns a Short 1
   * or -1, which parseObject of the outer format tests for being below zero.
   */
  private static class SignFormat extends Format implements PatternFormat {

    private String positiveValue = null;
    private String negativeValue = null;
    private String pattern = null;
    private String positiveKey = null;
    private String negativeKey = null;
    private Locale locale = null;
    private boolean hemisphereForZeroPositive = true;
    private static final long serialVersionUID = 29589737488912099L;

    /**
     * Copy constructor. applyPattern puts a fresh copy into the map each time, so map entries
     * never share an instance with the static templates or with directionFormat.
     */
    private SignFormat(LongitudeLatitudeFormat.SignFormat signFormat) {
      super();
      positiveValue = signFormat.positiveValue;
      negativeValue = signFormat.negativeValue;
      pattern = signFormat.pattern;
      positiveKey = signFormat.positiveKey;
      negativeKey = signFormat.negativeKey;
      locale = signFormat.locale;
      hemisphereForZeroPositive = signFormat.hemisphereForZeroPositive;
    }

    private SignFormat(String positiveValue, String negativeValue, String pattern) {
      this.positiveValue = positiveValue;
      this.negativeValue = negativeValue;
      this.pattern = pattern;
    }

    /**
     * The keys must be stored before setLocale, which reads them to load the texts.
     */
    private SignFormat(Locale locale, String pattern, String positiveKey, String negativeKey) {
      this.positiveKey = positiveKey;
      this.negativeKey = negativeKey;
      this.setLocale(locale);
      this.pattern = pattern;
    }
    
    /**
     * Indicates the sign of the zero value (only if the pattern stipulate an sign). <br>
     * @return <code>true</code> for the positive sign
     */
    public boolean isHemisphereForZeroPositive() {
      return hemisphereForZeroPositive;
    }

    /**
     * Indicates the sign of the zero value (only if the pattern stipulate an sign). <br>
     * @param hemisphereForZeroPositive the sign for the zero value (only if the pattern stipulate an sign). <br>
     */
    public void setHemisphereForZeroPositive(boolean hemisphereForZeroPositive) {
      this.hemisphereForZeroPositive = hemisphereForZeroPositive;
    }
    
    public void setLocale(Locale locale) {
      this.locale = locale;
      // Texts are loaded only when both keys are set, so the fixed-text sign formats keep their
      // strings across locale changes.
      if (positiveKey != null && negativeKey != null) {
        // Looks up the bundle named LongitudeLatitudeFormat with the usual ResourceBundle
        // fallback; a missing bundle or key throws MissingResourceException.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("LongitudeLatitudeFormat", locale);
        positiveValue = resourceBundle.getString(positiveKey);
        negativeValue = resourceBundle.getString(negativeKey);
      }

    }

    public Locale getLocale() {
      return this.locale;
    }

    /* (non-Javadoc)
     * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
      // With the flag set, zero takes the positive text; -0.0 does too, since -0.0 < 0 is false.
      // With the flag cleared, any value <= 0 takes the negative text, so 0 writes the negative
      // text.
      if (hemisphereForZeroPositive) {
        toAppendTo.append(((Number) obj).doubleValue() < 0 ? negativeValue : positiveValue);
        return toAppendTo;
      }
      toAppendTo.append(((Number) obj).doubleValue() <= 0 ? negativeValue : positiveValue);
      return toAppendTo;
    }

    /* (non-Javadoc)
     * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
     */
    public Object parseObject(String source, ParsePosition pos) {
      // The positive text is tried first, so it wins when it is a prefix of the negative one. On
      // no match the position is left unchanged and null is returned.
      if (source.startsWith(positiveValue, pos.getIndex())) {
        pos.setIndex(pos.getIndex() + positiveValue.length());
        return NumberUtils.SHORT_ONE;
      }
      if (source.startsWith(negativeValue, pos.getIndex())) {
        pos.setIndex(pos.getIndex() + negativeValue.length());
        return NumberUtils.SHORT_MINUS_ONE;
      }

      return null;
    }

    public String getPattern() {
      return this.pattern;
    }

  }
  
  private static class DegressFormat extends StaticSizeFormat {

    private static final long serialVersionUID = 1444708142476416367L;

    /**
     * Without '.' in its pattern the degrees carry no fraction digits. showSign starts true, and
     * applyPattern clears it when a sign or hemisphere entry will write the sign.
     */
    public DegressFormat(String pattern, DecimalFormatSymbols symbole) {
      super(pattern, symbole);
      if (pattern.indexOf('.') < 0) {
        setMaximumFractionDigits(0);
      }
      showSign = true;
    }

    /**
     * Turns the whole coordinate into the degree value to print. The value is absolute when the
     * sign is written elsewhere, and it is truncated toward zero when no fraction digits are
     * allowed: 12.7 gives 12 and -12.7 gives -12. Without truncation DecimalFormat would round
     * 12.7 up to 13 while the minutes still show 42.
     */
    public double function(double coordinate) {
      if (!showSign) {
        coordinate = Math.abs(coordinate);  
      }
      if (getMaximumFractionDigits() <= 0) {
        if (coordinate < 0) {
          coordinate = Math.ceil(coordinate);
        }
        else {
          coordinate = Math.floor(coordinate);
        }
      }
      return coordinate;
    }
    
    /* (non-Javadoc)
     * @see java.text.DecimalFormat#parse(java.lang.String, java.text.ParsePosition)
     */
    public Number parse(String text, ParsePosition parsePosition) {
      // For an integer pattern, the text is cut at the first '.' at or after the position, so the
      // parse stops there. The cut keeps the start of the text, so indexes in parsePosition stay
      // valid.
      int decimalSeparatorIndex = text.indexOf('.', parsePosition.getIndex());
      return super.parse(getPattern().indexOf('.') < 0 && decimalSeparatorIndex > 0 ? text.substring(0, decimalSeparatorIndex) : text , parsePosition);
    }

  }
  
  /**
   * Decimal format that pads its output on the left with spaces up to staticSize characters.
   * staticSize stays -1, meaning no padding, unless applyPattern sets it for a space-padded
   * sequence.
   */
  @SuppressWarnings("unused")
  private static class StaticSizeFormat extends FunctionDecimalFormat {

    private static final long serialVersionUID = -8396951621026898774L;

    /**
     * When true, a minus sign is not counted toward the padded width.
     */
    protected boolean showSign = false;

    protected int staticSize = -1;

    public StaticSizeFormat(String pattern, DecimalFormatSymbols symbole) {
      super(pattern, symbole);
    }

    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
      // Records where this call's output starts in result, so padding goes before that output and
      // not before text appended by earlier sub-formats.
      int resultSizeInitial = result.length();
      return formatSize(number, super.format(number, result, fieldPosition), resultSizeInitial, fieldPosition);
    }


    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
      int resultSizeInitial = result.length();
      return formatSize(number, super.format(number, result, fieldPosition), resultSizeInitial, fieldPosition);
    }

    private StringBuffer formatSize(double number, StringBuffer result, int resultSizeInitial, FieldPosition fieldPosition) {
      int size = result.length() - resultSizeInitial;
      // The minus sign is left out of the width. "-5" with staticSize 3 counts as one character
      // and gets two spaces inserted ahead of the sign.
      if (number < 0 && showSign) {
        size--;
      }
      // Outputs already as long as staticSize, or longer, are left as they are; nothing is cut.
      if (staticSize > 0 && size != staticSize) {
        for (; size < staticSize; size++) {
          result.insert(resultSizeInitial, ' ');
        }
      }
      return result;
    }

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#parse(java.lang.String, java.text.ParsePosition)
     */
    public Number parse(String text, ParsePosition parsePosition) {
      // Skips leading padding spaces but always leaves the last character of the text for the
      // number parse.
      if (staticSize > 0) {
        int advance = 0;
        while (parsePosition.getIndex() + advance < text.length() - 1 && text.charAt(parsePosition.getIndex() + advance) == ' ') { 
          advance++;
        }
        parsePosition.setIndex(parsePosition.getIndex() + advance);
      }
      return super.parse(text, parsePosition);
    }
  }

  /**
   * Prints the minute part of a coordinate. For decimal patterns it also rewrites a rounded "60"
   * to "59" after formatting.
   */
  private static class MinutesFormat extends StaticSizeFormat {

    private static final long serialVersionUID = -2967739260170039702L;

    private boolean useDecimalSeperator = false;

    public MinutesFormat(String pattern, DecimalFormatSymbols symbole) {
      super(pattern, symbole);
      // Taken from the built pattern, so only a minutes sequence with decimal letters turns on the
      // 60-rewrite.
      useDecimalSeperator = pattern.contains(".");
    }

    /**
     * Minutes are the fraction of the absolute degrees times 60, so 12.51 gives 30.6. When the
     * leftover seconds come within 1e-6 of 60, floating error has left the minutes just under a
     * whole number. They are then rounded, for example from 29.9999999 to 30, and capped at 59 to
     * stay below a full degree.
     */
    public double function(double coordinate) {
      coordinate = Math.abs(coordinate);
      double minutes = (coordinate - Math.floor(coordinate)) * 60.0d;
      double seconds = (minutes - Math.floor(minutes))*60.0d;
      if (Math.abs(seconds - 60.0d) < 1e-6 ) {
        minutes = Math.rint(minutes);
        if (minutes == 60) {
          minutes = 59;
        }
      }
      // Integer patterns floor rather than round, because the seconds show the rest: 30.6 prints
      // as 30.
      if (getMaximumFractionDigits() <= 0) {
        minutes = Math.floor(minutes);
      }
      return minutes;
    }

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#parse(java.lang.String, java.text.ParsePosition)
     */
    public Number parse(String text, ParsePosition parsePosition) {
      // Same cut at the first '.' as for degrees, for integer minute patterns.
      int decimalSeparatorIndex = text.indexOf('.', parsePosition.getIndex());
      return super.parse(getPattern().indexOf('.') < 0 && decimalSeparatorIndex > 0 ? text.substring(0, decimalSeparatorIndex) : text , parsePosition);
    }
    

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
      if (!useDecimalSeperator) {
        return super.format(number, result, fieldPosition);
      }
      // Remembers where this entry's text starts, so only that text is searched for "60". For
      // example, 59.97 with "00.0" rounds to "60.0" and is rewritten to "59.9".
      int minutesIndex = result.length();
      super.format(number, result, fieldPosition);
      if (result.length() > minutesIndex) {
        normalizeMinutesOrSeconds(result, minutesIndex);
      }

      return result;
    }

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
      // Same rewrite for the long overload.
      if (!useDecimalSeperator) {
        return super.format(number, result, fieldPosition);
      }
      int minutesIndex = result.length();
      super.format(number, result, fieldPosition);
      if (result.length() > minutesIndex) {
        normalizeMinutesOrSeconds(result, minutesIndex);
      }

      return result;
    }
  }

  /**
   * Prints the second part of a coordinate, with rounding guards that match those of the minutes.
   */
  private static class SecondsFormat extends StaticSizeFormat {

    private static final long serialVersionUID = -4979363942028123567L;
   
    private boolean useDecimalSeperator = false;

    public SecondsFormat(String pattern, DecimalFormatSymbols symbole) {
      super(pattern, symbole);
      useDecimalSeperator = pattern.contains(".");
    }

    /**
     * Seconds are the fraction of the minutes times 60; for 12.51 that is 36. When they come
     * within 1e-6 of 60, the carry belongs to the minutes, so the seconds print 0. They print 59
     * instead when the rounded minutes reach 60, matching the 59 that MinutesFormat shows in that
     * case.
     */
    public double function(double coordinate) {
      coordinate = Math.abs(coordinate);
      double minutes = (coordinate - Math.floor(coordinate)) * 60.0d;
      double seconds = (minutes - Math.floor(minutes)) * 60.0d;
      if (Math.abs(seconds - 60.0d) < 1e-6 ) {
        minutes = Math.rint(minutes);
        if (minutes == 60.0d) {
          seconds = 59.0d;
        }
        else {
          seconds = 0.0d;
        }
      }
      else {
        // Integer seconds are rounded, not floored, and a rounded 60 prints as 59, so 59.6 gives
        // 59 rather than 60.
        if (getMaximumFractionDigits() <= 0) {
          seconds = Math.round(seconds);
          if (seconds == 60) {
            seconds = 59.0d;
          }
        } 
      }

      return seconds;
    }

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
      if (!useDecimalSeperator) {
        return super.format(number, result, fieldPosition);
      }
      // A decimal result that rounds up, such as 59.996 with "00.00" giving "60.00", is rewritten
      // to "59.99".
      int minutesIndex = result.length();
      super.format(number, result, fieldPosition);
      if (result.length() > minutesIndex) {
        normalizeMinutesOrSeconds(result, minutesIndex);
      }

      return result;
    }

    /* (non-Javadoc)
     * @see java.text.DecimalFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
      // Same rewrite for the long overload.
      if (!useDecimalSeperator) {
        return super.format(number, result, fieldPosition);
      }
      int minutesIndex = result.length();
      super.format(number, result, fieldPosition);
      if (result.length() > minutesIndex) {
        normalizeMinutesOrSeconds(result, minutesIndex);
      }

      return result;
    }
  }

}
