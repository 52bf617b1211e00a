/*
 * Pairs each image format with its MIME type string, and fromValue returns the constant whose
 * string equals the argument exactly, or null for unknown or null input.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum ImageFormatEnum {
	JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif");
    private final String value;

    ImageFormatEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ImageFormatEnum fromValue(String v) {
        for (ImageFormatEnum c: ImageFormatEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
