/*
 * Builds IValueConverter objects that turn durations, day counts, periods and provider keys into
 * display strings, using plural and format templates from the Android resources of the given
 * Context. Each factory returns an anonymous converter that captures its arguments, so the
 * Context, formats or map are read each time convertTo runs. Only convertTo does real work:
 * convertBack returns null for the duration and day-count converters and throws
 * UnsupportedOperationException for the period and provider converters. safeLongToInt narrows long
 * counts so they can be passed as plural quantities.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import android.content.Context;

import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;

import java.util.Map;

public final class Converters {

    private static final String SPACE = " ";

    /**
     * Clamps to the int range instead of letting the cast wrap, e.g. 3000000000L becomes
     * 2147483647 and -3000000000L becomes -2147483648.
     */
    public static int safeLongToInt(long l) {
        l = Math.min(Integer.MAX_VALUE, l);
        l = Math.max(Integer.MIN_VALUE, l);
        return (int) l;
    }

    public static final IValueConverter getTimeSpanToStringConverter(final Context context) {
        return new IValueConverter() {

            @Override
            public Object convertTo(Object value) {
                // The value must be a TimeSpan; any other type fails the cast. Leftover
                // milliseconds are computed but never shown.
                long milliseconds = ((TimeSpan) value).getMilliseconds();
                long seconds = milliseconds / 1000;
                long ms = milliseconds % 1000;

                long minutes = seconds / 60;
                long s = seconds % 60;

                long hours = minutes / 60;
                long mi = minutes % 60;

                long days = hours / 24;
                long h = hours % 24;

                // Years are counted as 365 days, with no leap-year handling.
                long years = days / 365;
                long d = days % 365;

                StringBuilder stringBuilder = new StringBuilder();
                // Once the duration reaches a year, only the year count is shown and the days,
                // hours, minutes and seconds are dropped.
                if (years > 0) {
                    // Each shown part is preceded by a space, so any non-empty result starts with
                    // a space. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1
                    // second, and a zero duration gives "".
                    stringBuilder.append(SPACE);
                    // The count is both the plural quantity, which picks the resource's plural
                    // form, and the format argument that is printed.
                    stringBuilder.append(context.getResources().getQuantityString(R.plurals.an_value, safeLongToInt(years), years));
                    return stringBuilder.toString();
                }

                if (d > 0) {
                    stringBuilder.append(SPACE);
                    stringBuilder.append(context.getResources().getQuantityString(R.plurals.jour_value, safeLongToInt(d), d));
                }

                if (h > 0) {
                    stringBuilder.append(SPACE);
                    stringBuilder.append(context.getResources().getQuantityString(R.plurals.heure_value, safeLongToInt(h), h));
                }

                if (mi > 0) {
                    stringBuilder.append(SPACE);
                    stringBuilder.append(context.getResources().getQuantityString(R.plurals.minute_value, safeLongToInt(mi), mi));
                }

                if (s > 0) {
                    stringBuilder.append(SPACE);
                    stringBuilder.append(context.getResources().getQuantityString(R.plurals.seconde_value, safeLongToInt(s), s));
                }

                return stringBuilder.toString();
            }

            @Override
            public Object convertBack(Object value) {
                return null;
            }
        };
    }

    public static IValueConverter getDaysNumberToStringConverter(final Context context) {
        return new IValueConverter() {

            @Override
            public Object convertTo(Object value) {
                // Only Integer values are converted; null or any other type yields an empty
                // string.
                if (value instanceof Integer) {
                    int days = (Integer) value;
                    int years = days / 365;
                    int d = days % 365;

                    StringBuilder stringBuilder = new StringBuilder();
                    if (years > 0) {
                        stringBuilder.append(context.getResources().getQuantityString(R.plurals.an_value, years, years));
                    }

                    // The separator is added only when both parts are present. For example, 400
                    // days gives the one-year text, a space and the 35-days text, while 365 gives
                    // only the year text.
                    if (years > 0 && d > 0) {
                        stringBuilder.append(SPACE);
                    }

                    if (d > 0) {
                        stringBuilder.append(context.getResources().getQuantityString(R.plurals.jour_value, d, d));
                    }
                    return stringBuilder.toString();
                }
                return "";
            }

            @Override
            public Object convertBack(Object value) {
                return null;
            }
        };
    }

    public static IValueConverter getPeriodeToStringConverter(final Context context, final String dateFormat,
            final String hourFormat, final String timeZoneFormat) {
        // The period template is resolved once, when the converter is created, not on every
        // conversion.
        final String periodeString = context.getResources().getString(R.string.periode);
        return new IValueConverter() {

            @Override
            public Object convertTo(Object value) {
                Periode p = ((Periode) value);
                // Both dates are formatted with non-breaking spaces, so neither start nor end is
                // split across lines.
                return String.format(periodeString,
                        DataFormaterHelper.convertToDateHourAndTimeZoneformat(p.getStart(), dateFormat, hourFormat, timeZoneFormat, true),
                        DataFormaterHelper.convertToDateHourAndTimeZoneformat(p.getEnd(), dateFormat, hourFormat, timeZoneFormat, true));
            }

            @Override
            public Object convertBack(Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static IValueConverter getProviderTypeToStringConverter(Context context,
            final Map<String, RestProviderConfig> providerMap) {
        return new IValueConverter() {

            @Override
            public Object convertTo(Object value) {
                // The value must be a key of providerMap; a missing key makes get return null, and
                // getName then throws.
                return providerMap.get(value).getName();
            }

            @Override
            public Object convertBack(Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
