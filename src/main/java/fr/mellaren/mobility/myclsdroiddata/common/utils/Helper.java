/*
 * Gathers static helpers for the app: copying lists and int arrays into List<Object>, walking
 * nested view ids, building map label text for a position from display settings, rounding to
 * decimal text, reading raw resources and assets as text or lines, deserializing JSON from them
 * with Jackson, and turning stored positions into osmdroid GeoPoints with the longitude wrapped.
 * Label building chains createIconText into createMobileValue and loads format and fallback
 * strings through MessageValueFactory. The raw resource reader and JSON resource loader throw
 * RuntimeException on failure, while the asset readers and JSON asset loader return null instead.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jalrovel.delegates.Func;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.util.GeoPoint;

public final class Helper {

    /**
     * Message of the RuntimeException thrown when a raw resource cannot be read.
     */
    private static final String ERROR_LOADING_REST_PROVIDER_CONFIG_MAP = "Error loading RestProviderConfig map";
    private static final String ERROR_CLOSING_STREAM = "error closing stream";
    /**
     * Appended after every line read, so text comes back with "\n" line endings and a trailing
     * newline whenever it is non-empty.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Shallow copy into a List<Object>: the elements are the same references. Null in gives null
     * out; an empty list gives a new empty list.
     */
    public static List<Object> convertList(List<?> inputList) {
        if (inputList != null) {
            List<Object> retObject = new ArrayList<Object>();
            for (Object objInput : inputList) {
                retObject.add(objInput);
            }
            return retObject;
        }
        return null;
    }

    /**
     * Boxes each int into an Integer, keeping the order, so {3, 5} becomes [3, 5]; a null array
     * gives null.
     */
    public static List<Object> convertIntArray(int[] intArray) {
        if (intArray != null) {
            List<Object> retObject = new ArrayList<Object>();
            for (int i : intArray) {
                retObject.add(i);
            }
            return retObject;
        }
        return null;
    }

    /**
     * Each id is searched inside the view found for the previous id, so the ids describe a path
     * from outer to inner. The walk stops with null at the first id not found, and with no ids the
     * root itself is returned.
     */
    public static View findNestedView(View rootView, int... elements) {
        View result = rootView;
        for (int id : elements) {
            result = result.findViewById(id);
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    /**
     * Joins the mobile identifier and the date in the combined label.
     */
    private static final String SEPERATOR = "-";

    /**
     * The returned Func ignores its input and always returns null; its only effect is on the
     * osmdroid tile cache base directory, which it hands to Path.deleteRecursive when that
     * directory exists.
     */
    static public Func<Void, Object> createPurgeHandler() {
        return new Func<Void, Object>() {
            @Override
            public Object execute(Void input) {
                File directory = OpenStreetMapTileProviderConstants.TILE_PATH_BASE;
                if (directory.exists()) {
                    Path.deleteRecursive(directory);
                }
                return null;
            }
        };
    }

    /**
     * Picks the label from the position setting: the mobile identifier, the formatted date, or
     * both joined by "-" (for a mobile "ALPHA", "ALPHA-" followed by the date text). The date uses
     * the date, hour and time zone formats from settings, each loaded as a string resource. Any
     * other setting, including null, gives an empty string.
     */
    static public String createIconText(
            SettingsAppAllEnums.PositionLabelSettingsEnum position,
            PositionDB pos,
            IDisplayMobileSettingsReadOnly settings
    ) {

        if (position == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE) {
            return createMobileValue(settings, pos.getMobile());
        } else if (position == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_DATE) {
            String date = DataFormaterHelper.convertToDateHourAndTimeZoneformat(
                    pos.getDate(),
                    MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()),
                    MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()),
                    MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())
            );
            return date;
        } else if (position == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE) {
            String date = DataFormaterHelper.convertToDateHourAndTimeZoneformat(
                    pos.getDate(),
                    MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()),
                    MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()),
                    MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())
            );
            return createMobileValue(settings, pos.getMobile()) + SEPERATOR + date;
        } else {
            return "";
        }
    }

    /**
     * Uses the identifier chosen in settings when it is present and non-empty. MMSI, callsign and
     * beacon also need a non-null name, and the name-and-beacon form gives, for example,
     * "Alpha(B1)". Otherwise it falls back to the name, then the beacon ref, then the localized
     * no-name string. For example, the beacon setting with beacon "B1" and a null name still gives
     * "B1" through the fallback.
     */
    public static String createMobileValue(IDisplayMobileSettingsReadOnly settings, MobileDB mob) {
        SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum ident = settings.getMobileIdentFormat();
        if (ident == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_IMO) {
            if (mob.getImo() != null && !mob.getImo().isEmpty()) {
                return mob.getImo();
            }
        } else if (ident == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_MMSI) {
            if (mob.getMmsi() != null && !mob.getMmsi().isEmpty() && mob.getName() != null) {
                return mob.getMmsi();
            }
        } else if (ident == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_CALLSIGN) {
            if (mob.getCallsign() != null && !mob.getCallsign().isEmpty() && mob.getName() != null) {
                return mob.getCallsign();
            }
        } else if (ident == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_BEACON) {
            if (mob.getBeaconRef() != null && !mob.getBeaconRef().isEmpty() && mob.getName() != null) {
                return mob.getBeaconRef();
            }
        } else if (ident == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME_BEACON) {
            if (mob.getBeaconRef() != null && !mob.getBeaconRef().isEmpty() && mob.getName() != null) {
                return mob.getName() + "(" + mob.getBeaconRef() + ")";
            }
        }
        if (mob.getName() != null) {
            return mob.getName();
        } else if (mob.getName() == null && mob.getBeaconRef() != null) {
            return mob.getBeaconRef();
        } else {
            return MessageValueFactory.createStringFromResourceEnum(SettingsAppAllEnums.GlobalsSettingsAppEnum.NO_NAME_MOBILE);
        }
    }

    /**
     * Rounds half up and keeps the scale, so round(1.25, 1) gives "1.3" and round(2.0, 2) gives
     * "2.00". The BigDecimal is built from the exact binary value of the double, and a negative
     * place count is rejected.
     */
    public static String round(double d, int decimalPlace) {
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.plus().toString();
    }

    public static String getRawResourceContent(int resourceId, Context cont) {
        StringBuilder buf = new StringBuilder();
        String line;
        BufferedReader reader = null;
        // Opened outside the try, so an unknown resource id makes openRawResource throw
        // Resources.NotFoundException straight to the caller, before any reader exists for the
        // finally block to close.
        reader = new BufferedReader(new InputStreamReader(cont.getResources().openRawResource(resourceId)));
        try {
            while ((line = reader.readLine()) != null) {
                buf.append(line);
                buf.append(NEW_LINE);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ERROR_LOADING_REST_PROVIDER_CONFIG_MAP, ioe);
        } finally {
            try {
                // A failure to close is only logged, and the text already read is still returned.
                reader.close();
            } catch (Exception e) {
                Log.d(Helper.class.getSimpleName(), ERROR_CLOSING_STREAM);
            }
        }
        return buf.toString();
    }

    public static <M> M loadDataFromJsonAsset(String assetName, Class<M> clazz, Context cont) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        try {
            return mapper.readValue(getRawAssetContent(assetName, cont), clazz);
        } catch (Exception e) {
            Log.e(Helper.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    public static String getRawAssetContent(String assetName, Context cont) {
        StringBuilder buf = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            // Opening inside the try means a missing asset, reported by AssetManager.open as an
            // IOException, gives null instead of an exception.
            reader = new BufferedReader(new InputStreamReader(cont.getAssets().open(assetName)));
            while ((line = reader.readLine()) != null) {
                buf.append(line);
                buf.append(NEW_LINE);
            }
        } catch (IOException ioe) {
            return null;
        } finally {
            // The reader is still null here when open failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.d(Helper.class.getSimpleName(), ERROR_CLOSING_STREAM);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Returns the asset's lines without their terminators, one entry per line: an empty list for
     * an empty asset and null if opening or reading fails.
     */
    public static List<String> getPatchFromAssets(String assetName, Context cont) {
        List<String> result = new ArrayList<String>();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(cont.getAssets().open(assetName)));
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
        } catch (IOException ioe) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.d(Helper.class.getSimpleName(), ERROR_CLOSING_STREAM);
                }
            }
        }
        return result;
    }

    /**
     * Unlike the asset loader, every failure is rethrown as a RuntimeException. The parse and
     * mapping catches must come before the IOException catch because both exception types extend
     * IOException.
     */
    public static <M> M loadDataFromJsonResource(int resourceId, Class<M> clazz, Context cont) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        String jsonData = getRawResourceContent(resourceId, cont);
        try {
            return mapper.readValue(jsonData, clazz);
        } catch (JsonParseException e) {
            Log.d(Helper.class.getSimpleName(), e.getMessage());
            throw new RuntimeException(e);
        } catch (JsonMappingException e) {
            Log.d(Helper.class.getSimpleName(), e.getMessage());
            throw new RuntimeException(e);
        } catch (IOException e) {
            Log.d(Helper.class.getSimpleName(), e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Goes through geoPointFromLatLon, so a stored longitude outside the range is wrapped.
     */
    public static GeoPoint positionDBToGeoPoint(PositionDB posDB) {
        return geoPointFromLatLon(posDB.getLat(), posDB.getLon());
    }

    // Brings the longitude back into the [-180, 180] range
    public static GeoPoint geoPointFromLatLon(double lat, double lon) {
        while (lon > 180) lon -= 360;
        while (lon < -180) lon += 360;
        // For example, a longitude of 190 becomes -170 after one pass, and 540 stops at 180
        // because the bound is inclusive. The latitude is passed through unchanged.
        return new GeoPoint(lat, lon);
    }

}
