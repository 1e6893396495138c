package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * An xsd:dateTime value. The month is 1-based.
 */
public class DateTimeValue extends DataValue {
    /**
     * The fields of a date-time or a duration. SECOND_FRACTION is in thousandths of a second.
     */
    public enum Field {
        YEAR,
        MONTH,
        DAY,
        HOUR,
        MINUTE,
        SECOND,
        SECOND_FRACTION
    }

    private final int year;
    private final byte month;
    private final byte day;
    private final byte hour;
    private final byte minute;
    private final byte second;
    private final BigDecimal fraction;
    private final boolean utc;

    /**
     * Creates a date-time value.
     * @param year the year
     * @param month the month, 1 to 12
     * @param day the day of the month
     * @param hour the hour
     * @param minute the minute
     * @param second the whole seconds
     * @param fraction the fraction of a second (0 &lt;= fraction &lt; 1), or null for none
     * @param utc true if the time zone is UTC (Z), false if there is none
     */
    public DateTimeValue(int year, byte month, byte day, byte hour, byte minute, byte second,
                         BigDecimal fraction, boolean utc) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = fraction;
        this.utc = utc;
    }

    public int getYear() {
        return year;
    }

    public byte getMonth() {
        return month;
    }

    public byte getDay() {
        return day;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getSecond() {
        return second;
    }

    /**
     * Returns the fraction of a second.
     * @return the fraction, or null for none
     */
    public BigDecimal getFraction() {
        return fraction;
    }

    /**
     * Returns if the time zone is UTC.
     * @return true for UTC (Z)
     */
    public boolean isUTC() {
        return utc;
    }

    @Override
    public String getDatatypeURI() {
        return XSD + "dateTime";
    }

    /**
     * Adds or subtracts a duration.
     * @param plus true to add, false to subtract
     * @param duration the duration
     * @return the resulting date-time
     */
    public DataValue add(boolean plus, DurationValue duration) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Returns the duration between this date-time and another.
     * @param other the other date-time
     * @return the duration
     */
    public DataValue between(DateTimeValue other) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Returns the lexical form, e.g. "2024-01-31T08:05:09.5Z".
     * @return the lexical form
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (year < 0) sb.append('-');
        sb.append(String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d", Math.abs(year), month, day, hour, minute, second));
        if (fraction != null && fraction.signum() != 0) {
            String f = fraction.stripTrailingZeros().toPlainString();
            sb.append(f.substring(f.indexOf('.')));
        }
        if (utc) sb.append('Z');
        return sb.toString();
    }
}
