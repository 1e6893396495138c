package com.beldevel.kxsd;

import java.util.Locale;

/**
 * An xsd:duration value.
 */
public class DurationValue extends DataValue {
    private final boolean negative;
    private final int years;
    private final int months;
    private final int days;
    private final int hours;
    private final int minutes;
    private final int seconds;
    private final int millis;

    /**
     * Creates a duration. The fields are not negative; the sign applies to them all.
     * @param negative true for a negative duration
     * @param years the years
     * @param months the months
     * @param days the days
     * @param hours the hours
     * @param minutes the minutes
     * @param seconds the whole seconds
     * @param millis the fraction of a second in thousandths
     */
    public DurationValue(boolean negative, int years, int months, int days, int hours,
                         int minutes, int seconds, int millis) {
        this.negative = negative;
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;
    }

    public boolean isNegative() {
        return negative;
    }

    /**
     * Returns one field, negated if the duration is negative.
     * @param field the field; SECOND_FRACTION gives thousandths of a second
     * @return the field value
     */
    public int getField(DateTimeValue.Field field) {
        int v;
        switch (field) {
            case YEAR: v = years; break;
            case MONTH: v = months; break;
            case DAY: v = days; break;
            case HOUR: v = hours; break;
            case MINUTE: v = minutes; break;
            case SECOND: v = seconds; break;
            case SECOND_FRACTION: v = millis; break;
            default: v = 0;
        }
        return negative ? -v : v;
    }

    @Override
    public String getDatatypeURI() {
        return XSD + "duration";
    }

    /**
     * Returns the lexical form, e.g. "-P1DT2H0.5S"; a zero duration is "PT0S".
     * @return the lexical form
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (negative) sb.append('-');
        sb.append('P');
        if (years != 0) sb.append(years).append('Y');
        if (months != 0) sb.append(months).append('M');
        if (days != 0) sb.append(days).append('D');
        if (hours != 0 || minutes != 0 || seconds != 0 || millis != 0
                || (years == 0 && months == 0 && days == 0)) {
            sb.append('T');
            if (hours != 0) sb.append(hours).append('H');
            if (minutes != 0) sb.append(minutes).append('M');
            if (seconds != 0 || millis != 0 || (hours == 0 && minutes == 0)) {
                sb.append(seconds);
                if (millis != 0) sb.append(String.format(Locale.ROOT, ".%03d", millis).replaceAll("0+$", ""));
                sb.append('S');
            }
        }
        return sb.toString();
    }
}
