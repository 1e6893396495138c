/*
 * Holds an xsd:duration as one sign plus seven non-negative int fields, with the fraction of a
 * second kept in thousandths. The `of` method builds one from a parsed javax.xml.datatype
 * Duration, and `toDuration` turns it back into one through `DataType.FACTORY`. The `compareTo`
 * method orders durations first by total months and then by total milliseconds. The `getField`
 * method hands out single fields with the sign applied, and `toString` writes the shortest lexical
 * form.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;

/**
 * An xsd:duration value.
 */
public class DurationValue extends DataValue {
    /**
     * The sign is kept apart from the fields, so every field stays zero or above and the sign
     * covers them all at once.
     */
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

    /**
     * Makes the value of a parsed duration; digits of the seconds after the thousandths are
     * dropped.
     * @param d the duration
     * @return the value
     */
    static DurationValue of(Duration d) {
        // The SECONDS field of a Duration is a BigDecimal, or null when the lexical form has no
        // seconds, and null counts as zero.
        BigDecimal s = (BigDecimal) d.getField(DatatypeConstants.SECONDS);
        if (s == null) s = BigDecimal.ZERO;
        // For seconds of 2.5678, `intValue` gives 2, the fraction 0.5678 moved three places
        // becomes 567.8, and `intValue` truncates that to 567 thousandths.
        return new DurationValue(d.getSign() < 0, field(d, DatatypeConstants.YEARS),
                field(d, DatatypeConstants.MONTHS), field(d, DatatypeConstants.DAYS),
                field(d, DatatypeConstants.HOURS), field(d, DatatypeConstants.MINUTES),
                s.intValue(), s.subtract(new BigDecimal(s.toBigInteger())).movePointRight(3).intValue());
    }

    private static int field(Duration d, DatatypeConstants.Field f) {
        Number n = d.getField(f);
        // The fields other than seconds are BigIntegers, and a field absent from the lexical form
        // reads as 0.
        return n == null ? 0 : ((BigInteger) n).intValue();
    }

    /**
     * Returns the duration as a javax.xml.datatype duration.
     * @return the duration
     */
    Duration toDuration() {
        // `newDuration` takes "is positive", hence `!negative`. For 3 seconds and 250 thousandths,
        // the seconds argument is 3 + 0.250 = 3.250.
        return DataType.FACTORY.newDuration(!negative, BigInteger.valueOf(years), BigInteger.valueOf(months),
                BigInteger.valueOf(days), BigInteger.valueOf(hours), BigInteger.valueOf(minutes),
                BigDecimal.valueOf(seconds).add(BigDecimal.valueOf(millis, 3)));
    }

    /**
     * Compares with another duration by the months, then by the seconds of the day and time
     * fields. P1M and P30D are thus ordered, though XSD leaves them unordered.
     * @param other the other duration
     * @return negative, zero or positive as this duration is shorter, equal or longer
     */
    public int compareTo(DurationValue other) {
        // Months decide first, so P1M is longer than P30D whatever the days. With equal months,
        // P1D and PT24H both come to 86,400,000 ms and compare equal.
        int c = Long.compare(totalMonths(), other.totalMonths());
        return c != 0 ? c : Long.compare(totalMillis(), other.totalMillis());
    }

    private long totalMonths() {
        // The 12L forces long arithmetic, so a large year count cannot overflow int here.
        long m = years * 12L + months;
        return negative ? -m : m;
    }

    private long totalMillis() {
        // The 24L makes the whole chain long. For P1DT2H0.5S: ((1*24+2)*60+0)*60+0 = 93,600 s, and
        // 93,600*1000+500 = 93,600,500 ms.
        long ms = (((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000 + millis;
        return negative ? -ms : ms;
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
            // Any other field of DateTimeValue.Field has no counterpart in a duration and reads as
            // 0.
            default: v = 0;
        }
        return negative ? -v : v;
    }

    @Override
    public String getDatatypeURI() {
        // The `dataType` field is inherited from DataValue. Without one, the URI defaults to the
        // plain xsd:duration URI.
        return dataType != null ? dataType.getURI() : XSD + "duration";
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
        // Zero fields are left out, so a duration of one day alone is written "P1D".
        if (years != 0) sb.append(years).append('Y');
        if (months != 0) sb.append(months).append('M');
        if (days != 0) sb.append(days).append('D');
        // The time part is written when any time field is non-zero, or when every date field is
        // zero. The second case is what keeps an all-zero duration from ending as a bare "P".
        if (hours != 0 || minutes != 0 || seconds != 0 || millis != 0
                || (years == 0 && months == 0 && days == 0)) {
            sb.append('T');
            if (hours != 0) sb.append(hours).append('H');
            if (minutes != 0) sb.append(minutes).append('M');
            // Seconds are forced out when there are no hours or minutes. Zero therefore becomes
            // "PT0S", while "PT2H" gets no "0S".
            if (seconds != 0 || millis != 0 || (hours == 0 && minutes == 0)) {
                sb.append(seconds);
                // 500 thousandths format as ".500" and lose their trailing zeros to ".5", and 50
                // give ".05". Locale.ROOT keeps the digits ASCII.
                if (millis != 0) sb.append(String.format(Locale.ROOT, ".%03d", millis).replaceAll("0+$", ""));
                sb.append('S');
            }
        }
        return sb.toString();
    }
}
