/*
 * Names two projection kinds, SRS and CRS, whose carried text equals their names, and fromValue
 * maps a string back to its constant by exact comparison, otherwise returning null.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum ProjectionTypeEnum {

	SRS("SRS"), CRS("CRS");
	
    private final String value;

    ProjectionTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ProjectionTypeEnum fromValue(String v) {
        for (ProjectionTypeEnum c: ProjectionTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }

}
