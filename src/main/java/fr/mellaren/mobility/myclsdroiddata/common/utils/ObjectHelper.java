package fr.mellaren.mobility.myclsdroiddata.common.utils;

/**
 * Static helpers for comparing objects.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not, otherwise the first
     * object's equals decides.
     */
    public static boolean areEqual(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }
}
