/*
 * Groups fourteen settings enums, each wrapping an Android resource id: string ids for labels and
 * messages, and integer ids for limits. Every nested enum implements IRessourceEnum the same way:
 * getValue returns the stored id, compare tests it for equality, and a static fromValue scans
 * values() in declaration order and returns the first constant whose id matches. When nothing
 * matches, fromValue always returns the first declared constant, so a caller cannot tell an
 * unknown id from a real match on that default. The outer class holds no state.
 */
package fr.mellaren.mobility.myclsdroiddata.common.constant;

import fr.mellaren.mobility.myclsdroiddata.R;

/**
 * Enums regrouping settings application configuration
 * 
 */
public class SettingsAppAllEnums {
	
    /**
     * Private constructor, because the class serves only as a namespace for the nested enums and
     * is never instantiated.
     */
    private SettingsAppAllEnums(){}

    /*** Position label settings enum */
    public static enum PositionLabelSettingsEnum implements IRessourceEnum{

        POSITION_LABEL_NONE(R.string.title_map_styles_position_label_none),
        POSITION_LABEL_MOBILE(R.string.title_map_styles_position_label_mobile),
        POSITION_LABEL_MOBILE_AND_DATE(R.string.title_map_styles_position_label_mobile_and_date),
        POSITION_LABEL_DATE(R.string.title_map_styles_position_label_date);

        /**
         * String resource id for this option; compare and fromValue match against it.
         */
        private int value;
        PositionLabelSettingsEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Reverse lookup from a string resource id to its constant. Example:
         * R.string.title_map_styles_position_label_date fails compare on NONE, MOBILE and
         * MOBILE_AND_DATE, then matches DATE at index 3. values() returns a fresh array on each
         * call, so every lookup copies the four constants.
         */
        public static PositionLabelSettingsEnum fromValue(int valueToCompare) {
            PositionLabelSettingsEnum[] plses = PositionLabelSettingsEnum.values();
            for(int index = 0; index < plses.length; index++ ) {
                if(plses[index].compare(valueToCompare)){
                    return plses[index];
                }
            }
            // Fallback for any id this enum does not own, including 0 or an id from another enum.
            return PositionLabelSettingsEnum.POSITION_LABEL_NONE;
        }

    }

    /*** Automatic zoom settings enum */
    public static enum AutomaticZoomSettingsAppEnum implements IRessourceEnum {

        AUTOMATIC_ZOOM_DISABLED(R.string.title_settings_automatic_zoom_activated),
        AUTOMATIC_ZOOM_CENTER(R.string.title_settings_automatic_zoom_position_center),
        AUTOMATIC_ZOOM_CENTER_AND_ZOOM(R.string.title_settings_automatic_zoom_position_center_and_zoom);

        private int value;
        AutomaticZoomSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Same scan over three constants. An unmatched id yields AUTOMATIC_ZOOM_DISABLED, so an
         * unknown stored value behaves like the disabled option instead of failing.
         */
        public static AutomaticZoomSettingsAppEnum fromValue(int valueToCompare) {
            AutomaticZoomSettingsAppEnum[] azsaes = AutomaticZoomSettingsAppEnum.values();
            for(int index = 0; index < azsaes.length; index++ ) {
                if(azsaes[index].compare(valueToCompare)){
                    return azsaes[index];
                }
            }
            return AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED;
        }

    }

    /*** Position format settings enum */
    public static enum PositionFormatSettingsAppEnum implements IRessourceEnum {

        POSITION_FORMAT_DMS(R.string.title_settings_position_dms),
        POSITION_FORMAT_DDO(R.string.title_settings_position_ddo),
        POSITION_FORMAT_DD(R.string.title_settings_position_dd);

        private int value;
        PositionFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Example: R.string.title_settings_position_dd is the third constant, so it matches on the
         * third compare.
         */
        public static PositionFormatSettingsAppEnum fromValue(int valueToCompare) {
            PositionFormatSettingsAppEnum[] pfsaes = PositionFormatSettingsAppEnum.values();
            for(int index = 0; index < pfsaes.length; index++ ) {
                if(pfsaes[index].compare(valueToCompare)){
                    return pfsaes[index];
                }
            }
            // Any unmatched id falls back to DMS, the first declared format.
            return PositionFormatSettingsAppEnum.POSITION_FORMAT_DMS;
        }

    }

    /*** Mobile ident format settings enum */
    public static enum MobileIdentFormatSettingsAppEnum implements IRessourceEnum {

        MOBILE_IDENT_NAME(R.string.title_settings_mobile_ident_name),
        MOBILE_IDENT_IMO(R.string.title_settings_mobile_ident_imo),
        MOBILE_IDENT_MMSI(R.string.title_settings_mobile_ident_mmsi),
        MOBILE_IDENT_CALLSIGN(R.string.title_settings_mobile_ident_callsign),
        MOBILE_IDENT_BEACON(R.string.title_settings_mobile_ident_beacon),
        MOBILE_IDENT_NAME_BEACON(R.string.title_settings_mobile_ident_name_beacon);

        private int value;
        MobileIdentFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Scans up to six constants. MOBILE_IDENT_NAME_BEACON has its own string id, so it is
         * found only by that id, never by combining the NAME and BEACON ids.
         */
        public static MobileIdentFormatSettingsAppEnum fromValue(int valueToCompare) {
            MobileIdentFormatSettingsAppEnum[] mifsaes = MobileIdentFormatSettingsAppEnum.values();
            for(int index = 0; index < mifsaes.length; index++ ) {
                if(mifsaes[index].compare(valueToCompare)){
                    return mifsaes[index];
                }
            }
            // Unmatched ids return MOBILE_IDENT_NAME.
            return MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME;
        }

    }

    /*** Distance unit format settings enum */
    public static enum DistanceUnitFormatSettingsAppEnum implements IRessourceEnum {

        /**
         * Unlike the other enums here, these ids are generic unit strings rather than
         * settings-title strings.
         */
        DISTANCE_UNIT_NAUTICAL(R.string.nautical),
	 	DISTANCE_UNIT_ENGLISH_FEETS(R.string.feets),
	 	DISTANCE_UNIT_ENGLISH_MILES(R.string.miles),
        DISTANCE_UNIT_METRIC_METERS(R.string.meters),
	 	DISTANCE_UNIT_METRIC_KILOMETERS(R.string.kilometers);

        private int value;
	 	DistanceUnitFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Declaration order is nautical, feet, miles, meters, kilometers; e.g. R.string.kilometers
         * matches only on the fifth compare. Unmatched ids return DISTANCE_UNIT_NAUTICAL.
         */
        public static DistanceUnitFormatSettingsAppEnum fromValue(int valueToCompare) {
            DistanceUnitFormatSettingsAppEnum[] dufsaes = DistanceUnitFormatSettingsAppEnum.values();
            for(int index = 0; index < dufsaes.length; index++ ) {
                if(dufsaes[index].compare(valueToCompare)){
                    return dufsaes[index];
                }
            }
            return DistanceUnitFormatSettingsAppEnum.DISTANCE_UNIT_NAUTICAL;
        }

    }

    /*** Speed Unit format settings enum */
    public static enum SpeedFormatMeasureToolsSettingsAppEnum implements IRessourceEnum {

        SPEED_UNIT_MEASURE_NAUTICAL(R.string.measure_tool_speed_unit_nautical),
        SPEED_UNIT_MEASURE_ENGLISH(R.string.measure_tool_speed_unit_english),
        SPEED_UNIT_MEASURE_METRIC(R.string.measure_tool_speed_unit_metric);

        private int value;
        SpeedFormatMeasureToolsSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Keyed by measure-tool string ids. An id from SpeedFormatBubbleViewSettingsAppEnum never
         * matches here and falls back to SPEED_UNIT_MEASURE_NAUTICAL.
         */
        public static SpeedFormatMeasureToolsSettingsAppEnum fromValue(int valueToCompare) {
            SpeedFormatMeasureToolsSettingsAppEnum[] sfmtsaes = SpeedFormatMeasureToolsSettingsAppEnum.values();
            for(int index = 0; index < sfmtsaes.length; index++ ) {
                if(sfmtsaes[index].compare(valueToCompare)){
                    return sfmtsaes[index];
                }
            }
            return SpeedFormatMeasureToolsSettingsAppEnum.SPEED_UNIT_MEASURE_NAUTICAL;
        }

    }

    /*** Speed Unit format settings enum */
    public static enum SpeedFormatBubbleViewSettingsAppEnum implements IRessourceEnum {

        /**
         * Parallels the measure-tool speed enum with the same three units, but stores bubble-view
         * string ids, so the two enums cannot be swapped by id.
         */
        SPEED_UNIT_BUBBLE_VIEW_NAUTICAL(R.string.bubble_view_speed_unit_nautical),
        SPEED_UNIT_BUBBLE_VIEW_ENGLISH(R.string.bubble_view_speed_unit_english),
        SPEED_UNIT_BUBBLE_VIEW_METRIC(R.string.bubble_view_speed_unit_metric);

        private int value;
        SpeedFormatBubbleViewSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * A measure-tool speed id finds no match here and returns SPEED_UNIT_BUBBLE_VIEW_NAUTICAL.
         */
        public static SpeedFormatBubbleViewSettingsAppEnum fromValue(int valueToCompare) {
            SpeedFormatBubbleViewSettingsAppEnum[] sfbvsaes = SpeedFormatBubbleViewSettingsAppEnum.values();
            for(int index = 0; index < sfbvsaes.length; index++ ) {
                if(sfbvsaes[index].compare(valueToCompare)){
                    return sfbvsaes[index];
                }
            }
            return SpeedFormatBubbleViewSettingsAppEnum.SPEED_UNIT_BUBBLE_VIEW_NAUTICAL;
        }

    }

    /*** Distance format settings enum */
    public static enum DistanceFormatSettingsAppEnum implements IRessourceEnum {

        DISTANCE_FORMAT_METRIC(R.string.title_settings_distance_metric),
        DISTANCE_FORMAT_ENGLISH(R.string.title_settings_distance_english),
        DISTANCE_FORMAT_NAUTICAL(R.string.title_settings_distance_nautical);

        private int value;
        DistanceFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Unlike DistanceUnitFormatSettingsAppEnum, the first constant and fallback here is
         * metric, not nautical.
         */
        public static DistanceFormatSettingsAppEnum fromValue(int valueToCompare) {
            DistanceFormatSettingsAppEnum[] dfsaes = DistanceFormatSettingsAppEnum.values();
            for(int index = 0; index < dfsaes.length; index++ ) {
                if(dfsaes[index].compare(valueToCompare)){
                    return dfsaes[index];
                }
            }
            // Unmatched ids return DISTANCE_FORMAT_METRIC.
            return DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_METRIC;
        }

    }

    /*** Timezone format settings enum */
    public static enum TimezoneFormatSettingsAppEnum implements IRessourceEnum {

        TIMEZONE_FORMAT_LOCAL_TIME(R.string.title_settings_timezone_local_time),
        TIMEZONE_FORMAT_UTC(R.string.title_settings_timezone_utc);

        private int value;
        TimezoneFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * With two constants, any id other than the UTC title id, whether matched or unmatched,
         * resolves to TIMEZONE_FORMAT_LOCAL_TIME.
         */
        public static TimezoneFormatSettingsAppEnum fromValue(int valueToCompare) {
            TimezoneFormatSettingsAppEnum[] tfsaes = TimezoneFormatSettingsAppEnum.values();
            for(int index = 0; index < tfsaes.length; index++ ) {
                if(tfsaes[index].compare(valueToCompare)){
                    return tfsaes[index];
                }
            }
            return TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME;
        }

    }

    /*** Hour format settings enum */
    public static enum HourFormatSettingsAppEnum implements IRessourceEnum {

        HOUR_FORMAT_12(R.string.title_settings_hour_12),
        HOUR_FORMAT_24(R.string.title_settings_hour_24);

        private int value;
        HourFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Likewise, any id except the 24-hour title id gives HOUR_FORMAT_12.
         */
        public static HourFormatSettingsAppEnum fromValue(int valueToCompare) {
            HourFormatSettingsAppEnum[] hfsaes = HourFormatSettingsAppEnum.values();
            for(int index = 0; index < hfsaes.length; index++ ) {
                if(hfsaes[index].compare(valueToCompare)){
                    return hfsaes[index];
                }
            }
            return HourFormatSettingsAppEnum.HOUR_FORMAT_12;
        }

    }

    /*** Date format settings enum */
    public static enum DateFormatSettingsAppEnum implements IRessourceEnum {

    	DATE_FORMAT_DAY_SLASH(R.string.title_settings_date_day_slash),
        DATE_FORMAT_DAY_DASH(R.string.title_settings_date_day_dash),
        DATE_FORMAT_MONTH_SLASH(R.string.title_settings_date_month_slash),
        DATE_FORMAT_MONTH_DASH(R.string.title_settings_date_month_dash),
        DATE_FORMAT_YEAR_SLASH(R.string.title_settings_date_year_slash),
        DATE_FORMAT_YEAR_DASH(R.string.title_settings_date_year_dash);

        private int value;
        DateFormatSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Example: R.string.title_settings_date_year_dash is the sixth constant, so it needs all
         * six compares. An id matching none returns DATE_FORMAT_DAY_SLASH.
         */
        public static DateFormatSettingsAppEnum fromValue(int valueToCompare) {
            DateFormatSettingsAppEnum[] dfsaes = DateFormatSettingsAppEnum.values();
            for(int index = 0; index < dfsaes.length; index++ ) {
                if(dfsaes[index].compare(valueToCompare)){
                    return dfsaes[index];
                }
            }
            return DateFormatSettingsAppEnum.DATE_FORMAT_DAY_SLASH;
        }

    }

    /*** Globals enum */
    public static enum  GlobalsSettingsAppEnum implements IRessourceEnum{

        DEGREE_CARACTER(R.string.degrees),
        NO_NAME_MOBILE(R.string.no_name_mobile);

        private int value;
        GlobalsSettingsAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * An unmatched id also returns DEGREE_CARACTER, so getting it back does not prove the
         * input was R.string.degrees.
         */
        public static GlobalsSettingsAppEnum fromValue(int valueToCompare) {
            GlobalsSettingsAppEnum[] gsaes = GlobalsSettingsAppEnum.values();
            for(int index = 0; index < gsaes.length; index++ ) {
                if(gsaes[index].compare(valueToCompare)){
                    return gsaes[index];
                }
            }
            return GlobalsSettingsAppEnum.DEGREE_CARACTER;
        }

    }

    /*Limitation enum*/
    public static enum ClsConfigAppEnum implements IRessourceEnum {
        /**
         * These store R.integer resource ids, not the limits themselves; the numeric maximum has
         * to be read from Android resources, for example Resources.getInteger(getValue()).
         */
        MAX_MOBILES_NUMBER(R.integer.max_mobiles_number),
        MAX_POSITIONS_NUMBER(R.integer.max_positions_number);

        private int value;
        ClsConfigAppEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Matching compares resource ids, so passing an actual limit number instead of its id
         * finds no match and returns MAX_MOBILES_NUMBER.
         */
        public static ClsConfigAppEnum fromValue(int valueToCompare) {
            ClsConfigAppEnum[] ccaes = ClsConfigAppEnum.values();
            for(int index = 0; index < ccaes.length; index++ ) {
                if(ccaes[index].compare(valueToCompare)){
                    return ccaes[index];
                }
            }
            return ClsConfigAppEnum.MAX_MOBILES_NUMBER;
        }
    }

    public static enum ClsErrorMessageEnum implements IRessourceEnum{
        /**
         * String resource ids of the error messages; getValue gives the id to resolve, not the
         * text.
         */
        MAX_MOBILES_NUMBER_ERROR(R.string.error_message_number_mobiles),
        MAX_POSITIONS_NUMBER_ERROR(R.string.error_message_number_positions),
        MAX_POSITIONS_FOR_MOBILE_ERROR(R.string.error_message_number_positions_for_mobile);

        private int value;
        ClsErrorMessageEnum(int value) {
            this.value = value;
        }

        @Override
        public int getValue(){
            return value;
        }

        @Override
        public boolean compare(int valueToCompare){
            return this.value == valueToCompare;
        }

        /**
         * Three constants are scanned in order; unmatched ids return MAX_MOBILES_NUMBER_ERROR.
         */
        public static ClsErrorMessageEnum fromValue(int valueToCompare) {
            ClsErrorMessageEnum[] cemes = ClsErrorMessageEnum.values();
            for(int index = 0; index < cemes.length; index++ ) {
                if(cemes[index].compare(valueToCompare)){
                    return cemes[index];
                }
            }
            return ClsErrorMessageEnum.MAX_MOBILES_NUMBER_ERROR;
        }
    }

}
