/*
 * Holds one diagnostic raised while a World parses, made of a numeric severity, up to two message
 * parts and an optional Location, and renders it as a single line of text.
 */
package com.beldevel.krdf;

/**
 * A diagnostic of a World: a severity code, two message parts and the parse position.
 */
public class Log {
    private final int severity;
    private final Object part1;
    private final Object part2;
    private final Location location;

    /**
     * Creates a log entry.
     * @param severity the severity code
     * @param part1 the first message part
     * @param part2 the second message part, or null
     * @param location the parse position, or null
     */
    public Log(int severity, Object part1, Object part2, Location location) {
        this.severity = severity;
        this.part1 = part1;
        this.part2 = part2;
        this.location = location;
    }

    /**
     * Returns the message text.
     * @return the severity, both parts and the location
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[").append(severity).append("] ").append(part1);
        // The two parts are joined by one space, and a null part2 is left out so the text never
        // shows "null"; part1 is appended even when it is null.
        if (part2 != null) sb.append(' ').append(part2);
        if (location != null) sb.append(" at ").append(location);
        return sb.toString();
    }
}
