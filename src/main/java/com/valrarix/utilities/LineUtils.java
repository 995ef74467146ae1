/*
 * Maps line names to three-letter codes and back. Names match in any letter case, codes only in
 * exact uppercase, and an unknown value in either direction returns the same "NONE" string.
 */
package com.valrarix.utilities;

public class LineUtils {
    private static final String INVALID = "NONE";

    public static String lineNameToCode(String name) {
        // Lowercasing first lets "GEELONG" and "Geelong" both give "GEE"; a null name throws
        // NullPointerException.
        switch (name.toLowerCase()) {
            case "ballarat":
                return "BAL";
            case "bendigo":
                return "BEN";
            case "geelong":
                return "GEE";
            case "gippsland":
                return "GIP";
            case "seymour":
                return "SEY";
            default:
                return INVALID;
        }
    }

    public static String lineCodeToName(String code) {
        switch (code) {
            case "BAL":
                return "Ballarat";
            case "BEN":
                return "Bendigo";
            case "GEE":
                return "Geelong";
            case "GIP":
                return "Gippsland";
            case "SEY":
                return "Seymour";
            default:
                return INVALID;
        }
    }
}
