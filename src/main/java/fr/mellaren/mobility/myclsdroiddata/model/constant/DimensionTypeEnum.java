/*
 * Pairs each dimension type with a lowercase string, and fromValue scans the constants for an
 * exact, case-sensitive match, returning null when none matches.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum DimensionTypeEnum {

	TIME("time"), ELEVATION("elevation");

	private final String	value;

	DimensionTypeEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static DimensionTypeEnum fromValue(String v) {
		for (DimensionTypeEnum c : DimensionTypeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}

}
