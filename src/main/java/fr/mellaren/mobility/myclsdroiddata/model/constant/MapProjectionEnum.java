/*
 * Pairs each projection constant with its EPSG code string, such as EPSG:3857, and fromValue does
 * an exact, case-sensitive lookup that yields null when nothing matches.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum MapProjectionEnum {

	EPSG_900913("EPSG:900913"), EPSG_41001("EPSG:41001"), EPSG_3857("EPSG:3857");

	private final String value;

	MapProjectionEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static MapProjectionEnum fromValue(String v) {
		for (MapProjectionEnum c : MapProjectionEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}

}
