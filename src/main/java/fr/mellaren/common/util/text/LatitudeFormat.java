/*
 * Formats latitudes on top of LongitudeLatitudeFormat with latitude settings: it passes "N" and
 * "S", uses two degree digits and a range of -90 to 90, and defaults to the pattern "d.ddddd" when
 * none is given. Values out of range are clamped, not wrapped.
 */
package fr.mellaren.common.util.text;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LatitudeFormat extends LongitudeLatitudeFormat {

private static final long serialVersionUID = -3579044596247607789L;

public LatitudeFormat() {
    this("d.ddddd", null, null);
}

public LatitudeFormat(String pattern) {
    this(pattern, null, null);
}

public LatitudeFormat(String pattern, Locale aLocale) {
    this(pattern, aLocale, null);
}

public LatitudeFormat(String pattern, Locale aLocale, DecimalFormatSymbols symbols) {
    super(pattern, aLocale, symbols, "N", "S");
}

@Override
public Object clone() {
    return new LatitudeFormat(this.getPattern(), this.getLocale(), this.getDecimalFormatSymbols());
}

public int getDegreesDigit() {
    return 2;
}

public double getMaximalValue() {
    return 90;
}

public double getMinimumValue() {
    return -90;
}

// borne la latitude dans [-90, 90]
protected double mod(double degree) {

    // For example, 95 gives 90 rather than wrapping.
    if (degree > 90 ) {
        return 90;
    }

    if (degree < -90) {
        return -90;
    }

    return degree;
}
}
