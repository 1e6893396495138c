/*
 * Parses setting text into one of four ordered levels or into a three-way Boolean, ignoring case
 * and surrounding spaces, and gives null for unrecognized text.
 */
package com.beldevel.bvr.util;

public enum Level {
    NONE,
    LOW,
    MEDIUM,
    HIGH;

    public static Level levelOf(String level) {
        if (level == null || level.length() == 0) return null;
        // Trimming happens after the empty check, so blank input such as "  " matches none of the
        // names and still returns null.
        level = level.trim().toLowerCase();
        if (level.equals("none")) return NONE;
        if (level.equals("low")) return LOW;
        if (level.equals("medium")) return MEDIUM;
        if (level.equals("high")) return HIGH;
        return null;
    }

    public static Boolean booleanOf(String s) {
        if (s == null || s.length() == 0) return null;
        s = s.trim().toLowerCase();
        if (s.length() == 0) return null;
        char c = s.charAt(0);
        // Only the first letter is tested, so "yes", "t" and "true" all give true, while "on" and
        // "off" must match whole because both start with 'o'.
        if (c == 'y' || c == 't' || s.equals("on")) return true;
        if (c == 'n' || c == 'f' || s.equals("off")) return false;
        return null;
    }

    /**
     * The rules are the same, with defaultValue returned instead of null.
     */
    public static Boolean booleanOf(String s, boolean defaultValue) {
        if (s == null || s.length() == 0) return defaultValue;
        s = s.trim().toLowerCase();
        if (s.length() == 0) return defaultValue;
        char c = s.charAt(0);
        if (c == 'y' || c == 't' || s.equals("on")) return true;
        if (c == 'n' || c == 'f' || s.equals("off")) return false;
        return defaultValue;
    }
}
