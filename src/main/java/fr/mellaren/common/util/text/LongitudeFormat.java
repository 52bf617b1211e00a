/*
 * Longitude counterpart of LatitudeFormat. It passes "E" and "W", uses three degree digits and a
 * range of -180 to 180, and wraps values around the circle instead of clamping them.
 */
package fr.mellaren.common.util.text;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LongitudeFormat extends LongitudeLatitudeFormat {

private static final long serialVersionUID = 5377670570859127376L;

public LongitudeFormat() {
    this("d.ddddd", null, null);
}

public LongitudeFormat(String pattern) {
    this(pattern, null, null);
}

public LongitudeFormat(String pattern, Locale aLocale) {
    this(pattern, aLocale, null);
}

public LongitudeFormat(String pattern, Locale aLocale, DecimalFormatSymbols symbols) {
    super(pattern, aLocale, symbols, "E", "W");
}

@Override
public Object clone() {
    return new LongitudeFormat(this.getPattern(), this.getLocale(), this.getDecimalFormatSymbols());
}

public int getDegreesDigit() {
    return 3;
}

public double getMaximalValue() {
    return 180d;
}

public double getMinimumValue() {
    return -180d;
}

protected double mod(double degree) {
    // Java's % keeps the sign of the dividend, so adding 360 before the second % puts every finite
    // input in [0, 360). For example, -190 gives 170, 190 gives -170 and -180 becomes 180, so
    // results fall in (-180, 180].
    double modulo = (degree % 360 + 360) % 360;

    if (modulo > 180) {
        return modulo - 360;
    }

    return modulo;
}
}
