/*
 * Lists server types with lowercase identifiers, and fromValue compares case-sensitively, so "wms"
 * returns WMS while "WMS" returns null.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum ServerTypeEnum {
	TMS("tms"), WMS("wms"), BING("bing");

    private final String value;
    
    ServerTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ServerTypeEnum fromValue(String v) {
        for (ServerTypeEnum c: ServerTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
