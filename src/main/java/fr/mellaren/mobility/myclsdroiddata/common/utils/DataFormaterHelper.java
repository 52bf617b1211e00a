/*
 * Static helpers that turn positions, speeds, distances, bearings and dates into display strings,
 * or parse dates back. Units and formats are chosen by comparing a settings string with strings
 * that MessageValueFactory builds from the settings enums. Speed and distance methods share one
 * three-way choice: nautical, English, or metric for any other value. Distance and bearing come
 * from osmdroid's GeoPoint, and callers can pass in a GeoPoint to reuse. Each date method creates
 * its own SimpleDateFormat per call; the synchronization variants format and parse in GMT instead
 * of the default zone.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import fr.mellaren.common.util.text.LatitudeFormat;
import fr.mellaren.common.util.text.LongitudeFormat;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DistanceFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DistanceUnitFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.GlobalsSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.HourFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.SpeedFormatBubbleViewSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.SpeedFormatMeasureToolsSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.TimezoneFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

/**
 * Helper class to format data
 */
public final class DataFormaterHelper {
    private static final String SPACE = " ";
    /**
     * Non-breaking space (U+00A0), used to keep formatted dates on a single line.
     */
    private static final String NBSP = "\u00A0";

    /**
     * Distance in meters from origin to target positions.
     */
    public static int distanceInMeters(IGeoPoint origin, IGeoPoint target, GeoPoint p) {
        // A null scratch point is replaced by a new one. A non-null point passed by the caller is
        // overwritten with the origin coordinates.
        if (p == null) {
            p = new GeoPoint(0, 0);
        }
        p.setCoordsE6(origin.getLatitudeE6(), origin.getLongitudeE6());
        // The distance is measured from the origin, now held in p, to the target and returned as
        // osmdroid's integer meter value.
        return p.distanceTo(target);
    }

    /**
     * Bearing in degree from origin to target positions, into a string.
     */
    public static String createBearingValue(IGeoPoint originPos, IGeoPoint endMarkerPos, int decimalPlaces, GeoPoint p) {
        // As in distanceInMeters, p is only a scratch point; when given, it is mutated to hold the
        // origin.
        if (p == null) {
            p = new GeoPoint(0, 0);
        }
        p.setCoordsE6(originPos.getLatitudeE6(), originPos.getLongitudeE6());
        // The bearing in degrees is rounded by Helper.round to decimalPlaces and inserted into the
        // degree-character format string.
        return String.format(MessageValueFactory.createStringFromResourceEnum(GlobalsSettingsAppEnum.DEGREE_CARACTER),
                Helper.round(p.bearingTo(endMarkerPos), decimalPlaces));
    }

    public static String convertPositionLatToSelectedFormat(PositionFormatSettingsAppEnum positionFormatSettings, Locale currentLocale,
            double lat) {
        // The coordinate pattern is the resource string of the selected position-format setting,
        // formatted in the given locale.
        String formatPattern = MessageValueFactory.createStringFromResourceEnum(positionFormatSettings);
        return new LatitudeFormat(formatPattern, currentLocale).format(Double.valueOf(lat));
    }

    public static String convertPositionLonToSelectedFormat(PositionFormatSettingsAppEnum positionFormatSettings, Locale currentLocale,
            double lon) {
        String formatPattern = MessageValueFactory.createStringFromResourceEnum(positionFormatSettings);
        return new LongitudeFormat(formatPattern, currentLocale).format(Double.valueOf(lon));
    }

    /**
     * Builds a SimpleDateFormat pattern from the date pattern plus a time part. A 12-hour setting
     * adds "hh:mm:ss a"; any other value, even an unknown one, adds "HH:mm:ss". For example,
     * "dd/MM/yyyy" with 12-hour gives "dd/MM/yyyy hh:mm:ss a".
     */
    private static String convertToDateAndHourFormat(String dateFormat, String hourFormat) {
        StringBuilder dateBuffer = new StringBuilder();
        dateBuffer.append(dateFormat);
        if (hourFormat.equals(MessageValueFactory.createStringFromResourceEnum(HourFormatSettingsAppEnum.HOUR_FORMAT_12))) {
            dateBuffer.append(SPACE);
            dateBuffer.append("hh:mm:ss a");
        } else {
            dateBuffer.append(SPACE);
            dateBuffer.append("HH:mm:ss");
        }
        return dateBuffer.toString();
    }

    public static String convertToDateHourAndTimeZoneformat(Date date, String dateFormat, String hourFormat, String timeZoneFormat) {
        return convertToDateHourAndTimeZoneformat(date, dateFormat, hourFormat, timeZoneFormat, false);
    }

    public static String convertToDateHourAndTimeZoneformat(Date date, String dateFormat, String hourFormat, String timeZoneFormat,
            boolean isNbsp) {
        String formatPattern = convertToDateAndHourFormat(dateFormat, hourFormat);
        SimpleDateFormat formatter;
        try {
            // SimpleDateFormat throws IllegalArgumentException for an invalid pattern; in that
            // case DEFAULT_DATE_PATERN is used instead.
            formatter = new SimpleDateFormat(formatPattern);
        } catch (IllegalArgumentException e) {
            formatter = new SimpleDateFormat(DEFAULT_DATE_PATERN);
        }

        // Only an exact match with the UTC setting string switches to UTC; any other value keeps
        // the device's default time zone.
        if (timeZoneFormat.equals(MessageValueFactory.createStringFromResourceEnum(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC))) {
            formatter.setTimeZone(TimeZone.getTimeZone(UTC_PROPERTY));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(formatter.format(date));

        // Each pass replaces the first remaining space, so the loop ends once every space has
        // become U+00A0.
        if (isNbsp) {
            int index = sb.indexOf(SPACE);

            while (index > -1) {
                sb.replace(index, index + 1, NBSP);
                index = sb.indexOf(SPACE);
            }
        }

        return sb.toString();
    }

    /**
     * Calendar.add carries overflow into minutes, hours and days, and a negative count moves the
     * date back. The calendar uses the default time zone.
     */
    public static Date addSecundsToDate(Date date, int secods) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.SECOND, secods);
        return c.getTime();
    }

    /**
     * Time zone ID for UTC; also used by DateHelper.getTimezone.
     */
    public static final String UTC_PROPERTY = "UTC";

    private static final int METER_AND_FEET_SCALE = 0;

    private static final String DEFAULT_DATE_PATERN = "dd/MM/yyyy HH:mm:ss zzz";
    
    public static double computeSpeedInMeterPerSecond(PositionDB p1, PositionDB p2) {
        GeoPoint pos1 = Helper.positionDBToGeoPoint(p1);
        GeoPoint pos2 = Helper.positionDBToGeoPoint(p2);
        // The distance is an integer number of meters, and the order of the two positions does not
        // matter.
        int positionDistance = pos2.distanceTo(pos1);
        long diff = Math.abs(p1.getDate().getTime() - p2.getDate().getTime());
        // The time gap is truncated to whole seconds. A gap under 1000 ms gives 0, and the method
        // returns 0 instead of dividing by zero. For example, 100 m in 1500 ms becomes 100 / 1 =
        // 100 m/s.
        long diffSeconds = diff / 1000;
        return diffSeconds > 0 ? positionDistance / (double) diffSeconds : 0.d;
    }

    /**
     * 1 m/s equals 3.6 km/h.
     */
    private static final double METER_PER_SECOND_TO_KILOMETERS_PER_HOUR = 3.6f;

    public static String convertToSpeedFormat(double meterPerSecond, int decimalPlaces, String distanceSettings) {
        return convertToSpeedFormat(meterPerSecond, decimalPlaces, distanceSettings, true);
    }

    /**
     * Converts m/s to knots, mph or km/h according to the setting, then rounds. For example, 10
     * m/s in metric gives 36 km/h before rounding. Without the unit, only the rounded number
     * string is returned.
     */
    public static String convertToSpeedFormat(double meterPerSecond, int decimalPlaces, String distanceSettings, boolean withUnit) {
        if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL))) {
            double knotsPerHours = meterPerSecond * METER_PER_SECOND_TO_KNOT_PER_HOUR;
            String roundedKnotsPerHours = Helper.round(knotsPerHours, decimalPlaces);
            return withUnit
                    ? String.format(MessageValueFactory.createStringFromResourceEnum(SpeedFormatBubbleViewSettingsAppEnum.SPEED_UNIT_BUBBLE_VIEW_NAUTICAL), roundedKnotsPerHours)
                    : String.valueOf(roundedKnotsPerHours);
        } else if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH))) {
            double milesPerHours = meterPerSecond * METER_PER_SECOND_TO_MILES_PER_HOUR;
            String roundedMilesPerHours = Helper.round(milesPerHours, decimalPlaces);
            return withUnit
                    ? String.format(MessageValueFactory.createStringFromResourceEnum(SpeedFormatBubbleViewSettingsAppEnum.SPEED_UNIT_BUBBLE_VIEW_ENGLISH), roundedMilesPerHours)
                    : String.valueOf(roundedMilesPerHours);

        } else {
            double kilometersPerHours = meterPerSecond * METER_PER_SECOND_TO_KILOMETERS_PER_HOUR;
            String roundedKilometersPerHours = Helper.round(kilometersPerHours, decimalPlaces);
            return withUnit
                    ? String.format(MessageValueFactory.createStringFromResourceEnum(SpeedFormatBubbleViewSettingsAppEnum.SPEED_UNIT_BUBBLE_VIEW_METRIC), roundedKilometersPerHours)
                    : String.valueOf(roundedKilometersPerHours);
        }
    }

    /**
     * Uses the same nautical / English / metric choice as convertToSpeedFormat, but returns the
     * measure-tool unit label instead of a formatted value.
     */
    public static String getSpeedUnit(String distanceSettings) {
        if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL))) {
            return MessageValueFactory.createStringFromResourceEnum(SpeedFormatMeasureToolsSettingsAppEnum.SPEED_UNIT_MEASURE_NAUTICAL);
        }
        if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH))) {
            return MessageValueFactory.createStringFromResourceEnum(SpeedFormatMeasureToolsSettingsAppEnum.SPEED_UNIT_MEASURE_ENGLISH);
        }
        return MessageValueFactory.createStringFromResourceEnum(SpeedFormatMeasureToolsSettingsAppEnum.SPEED_UNIT_MEASURE_METRIC);
    }

    /**
     * 1 m/s is about 1.9438 knots.
     */
    private static final double METER_PER_SECOND_TO_KNOT_PER_HOUR = 1.9438444375991821;

    /**
     * 1 m/s is about 2.2369 miles per hour.
     */
    private static final double METER_PER_SECOND_TO_MILES_PER_HOUR = 2.236936330795288;

    /**
     * Inverse of the conversion in convertToSpeedFormat: the displayed speed is divided by the
     * same factor. For example, 36 km/h in metric gives 10 m/s.
     */
    public static double getSpeedInMeterPerSecond(double speedBubbleView, String distanceSettings) {
        double resutl;
        if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL))) {
            resutl = speedBubbleView / METER_PER_SECOND_TO_KNOT_PER_HOUR;
        } else if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH))) {
            resutl = speedBubbleView / METER_PER_SECOND_TO_MILES_PER_HOUR;
        }
         else {
            resutl = speedBubbleView / METER_PER_SECOND_TO_KILOMETERS_PER_HOUR;
        }
        return resutl;
    }

    private static final double METER_TO_FEET_CONVERT_VALUE = 3.281d;

    private static final int FEET_TO_MILES_CONVERT_VALUE = 5280;

    private static final int METER_TO_KM_CONVERT_VALUE = 1000;

    /**
     * 1 meter is about 0.00054 nautical miles, since a nautical mile is 1852 m.
     */
    private static final double METER_TO_NAUTICAL_CONVERT_VALUE = 0.00054d;

    /**
     * Format meters into different measurements, depending on the given decimal places
     */
    public static String formatMeters(double meters, int decimalPlaces, String distanceSettings) {
        String result = "";
        // Nautical distances are always shown in nautical miles with decimalPlaces.
        if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL))) {
            double nauticalMiles = meters * METER_TO_NAUTICAL_CONVERT_VALUE;
            String roundedNauticalMiles = Helper.round(nauticalMiles, decimalPlaces);
            result = String.format(MessageValueFactory.createStringFromResourceEnum(DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_NAUTICAL), roundedNauticalMiles);
        } else if (distanceSettings.equals(MessageValueFactory.createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH))) {
            double feet = meters * METER_TO_FEET_CONVERT_VALUE;
            // English distances below 5280 feet are shown as whole feet, larger ones as miles. For
            // example, 1500 m is 4921.5 ft, so feet are shown; 2000 m is 6562 ft, about 1.243
            // miles.
            if (feet < FEET_TO_MILES_CONVERT_VALUE) {
                String roundedFeet = Helper.round(feet, METER_AND_FEET_SCALE);
                result = String.format(MessageValueFactory.createStringFromResourceEnum(DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_ENGLISH_FEETS), roundedFeet);
            } else {
                double miles = feet / ((double) FEET_TO_MILES_CONVERT_VALUE);
                String roundedMiles = Helper.round(miles, decimalPlaces);
                result = String.format(MessageValueFactory.createStringFromResourceEnum(DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_ENGLISH_MILES), roundedMiles);
            }
        } else {
            // Metric distances below 1000 m are shown as whole meters, larger ones as kilometers
            // with decimalPlaces. For example, 1500 m gives 1.5 km.
            if (meters < METER_TO_KM_CONVERT_VALUE) {
                String roundedMeters = Helper.round(meters, METER_AND_FEET_SCALE);
                result = String.format(MessageValueFactory.createStringFromResourceEnum(DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_METRIC_METERS), roundedMeters);
            } else {
                double km = meters / METER_TO_KM_CONVERT_VALUE;
                String roundedKm = Helper.round(km, decimalPlaces);
                result = String.format(MessageValueFactory.createStringFromResourceEnum(DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_METRIC_KILOMETERS), roundedKm);
            }
        }
        return result;
    }

    /**
     * Expect a single positive double, will display this resulting in a formated way
     */
    public static String formatDegrees(double degrees, int decimalPlaces) {
        // Starts at format index 0 and offers every GlobalsSettingsAppEnum constant as a possible
        // format.
        return coolFormat(degrees, decimalPlaces, 0, GlobalsSettingsAppEnum.values());
    }

    /**
     * Use SI prefixes to format the given value
     * 
     * @param value
     *            value
     * @param decimalPlaces
     *            decimal places
     * @param iteration
     *            Iteration
     * @param formats
     *            formats to use
     * @return String
     */
    private static String coolFormat(double value, int decimalPlaces, int iteration, GlobalsSettingsAppEnum[] formats) {

        // Devide the value, in order to "move" the comma to the left
        double newValue = value / 1000.0;

        // The final format is chosen by the recursion depth. For example, 1500000 with three
        // formats recurses with 1500 at index 1 and 1.5 at index 2. There the quotient 0.0015 is
        // below 1, so formats[2] is used with 1.5. The recursion also stops at the last format,
        // whatever the size. A value below 1000, including any negative value, keeps index 0.
        int index = iteration;

        // does the new value still need conversion? Then use a recursive call
        if (!(newValue < 1) && formats.length > iteration + 1) {

            // Call recursively
            return coolFormat(newValue, decimalPlaces, index + 1, formats);
        }

        // Rounds half up to decimalPlaces, for example 1.4567 with 2 places: 145.67, then 146,
        // then 1.46.
        double power = Math.pow(10, decimalPlaces);
        value *= power;
        value = Math.round(value);
        value = value / power;

        String formated = String.format(MessageValueFactory.createStringFromResourceEnum(formats[index]), Double.valueOf(value));

        return formated;
    }

    public static String formatDateByPattern(Date d, String pattern) {
        // A new SimpleDateFormat per call; that class is not thread-safe, so no instance is shared
        // between calls. The default time zone is used.
        DateFormat f = new SimpleDateFormat(pattern);
        StringBuilder formattedDate = new StringBuilder(f.format(d));
        return formattedDate.toString();
    }

    public static String formatTimeStampByPattern(Timestamp ts, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // The pattern formats the millisecond time, and the nanosecond field is appended padded to
        // nine digits, e.g. 5000 ns becomes "000005000".
        DecimalFormat decimalFormat = new DecimalFormat("000000000");
        return dateFormat.format(ts.getTime()) + decimalFormat.format(ts.getNanos());
    }

    public static String formatTimeStampByPatternForSynchronization(Timestamp ts, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // Same output as formatTimeStampByPattern, but the pattern part is rendered in GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        DecimalFormat decimalFormat = new DecimalFormat("000000000");
        return dateFormat.format(ts.getTime()) + decimalFormat.format(ts.getNanos());
    }

    public static Date convertStringToDateWithPattern(String date, String pattern) throws ParseException {
        DateFormat format = new SimpleDateFormat(pattern);
        // Parses in the default time zone and throws ParseException if the text does not match the
        // pattern.
        return format.parse(date);
    }

    public static Date convertStringToDateWithPatternForSynchronization(String date, String pattern) throws ParseException {
        DateFormat format = new SimpleDateFormat(pattern);
        // Parses in GMT, matching the GMT formatting of
        // formatTimeStampByPatternForSynchronization.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(date);
    }

    public static Date convertDateByPatternTimeZone(Date d) throws ParseException {
        // Formats the date to second precision with a trailing dot in the default zone, then
        // parses that string back with the same pattern. The result therefore loses its sub-second
        // part.
        DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss'.'", Locale.getDefault());
        String newDateStr = formatDate.format(d);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss'.'");
        return simpleDateFormat.parse(newDateStr);
    }

    public static Date convertDateToUTCZero(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss'.'");
        // The input must match "yyyy-MM-dd_HH:mm:ss" followed by a literal dot. It is read at a
        // zero UTC offset, because TimeZone.getTimeZone returns GMT for any ID it does not
        // recognize.
        format.setTimeZone(TimeZone.getTimeZone("UTC+00:00"));
        return format.parse(date);
    }
}
