package fr.mellaren.mobility.myclsdroiddata.model.constant;

/**
 * Enumeration referencant un ensemble de string key à appliquer sur le document
 * XML des couches fond de carte.
 * 
 */
public enum WMSContentEnum {
	MAXY2("maxy"), MAXX2("maxx"), MINY2("miny"), MINX2("minx"), EMPTY_STRING(""), VERSION_VALUE("version"), 
	NAME_VALUE("name"), QUERYABLE("queryable"), SERVICE("Service"), CAPABILITY("Capability"),
	GET_MAP("GetMap"), IMAGE_FORMAT("Format"), LAYER("Layer"), BOUNDINGBOX("BoundingBox"), STYLE("Style"),
	ABSTRACT("Abstract"), CRS("CRS"), NAME("Name"), TITLE("Title"), DIMENSION("Dimension"), LAYERLIMIT("LayerLimit");
	
	private String param;

	WMSContentEnum(String value) {
		param = value;
	}

	public String getParam() {
		return param;
	}
	
	/**
	 * Exact, case-sensitive match on the param, so "name" and "Name" give different constants;
	 * returns null when nothing matches.
	 */
	public static WMSContentEnum fromValue(String v) {
		for (WMSContentEnum c : WMSContentEnum.values()) {
            if (c.param.equals(v)) {
                return c;
            }
        }
		
		return null;
	}
}
