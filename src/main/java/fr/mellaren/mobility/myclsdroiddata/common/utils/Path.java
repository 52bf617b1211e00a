package fr.mellaren.mobility.myclsdroiddata.common.utils;

import java.io.File;

/**
 * Static helpers for files and paths.
 */
public final class Path {

    private static final String SEPARATOR = "/";

    private Path() {
    }

    /**
     * Deletes a file, or a directory with everything it contains. Failures to delete are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Joins a folder and a file with exactly one "/" between them, whether or not the folder ends
     * with one or the file starts with one. For example, "targets/" and "/icons/a.png" give
     * "targets/icons/a.png".
     */
    public static String combine(String folder, String file) {
        String first = folder;
        String second = file;
        while (first.endsWith(SEPARATOR)) {
            first = first.substring(0, first.length() - 1);
        }
        while (second.startsWith(SEPARATOR)) {
            second = second.substring(1);
        }
        return first + SEPARATOR + second;
    }
}
