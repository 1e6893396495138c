/*
 * Stores an xsd:dateTime as separate fields plus a flag for a time zone, and the fields are always
 * normalized to UTC when a zone was given. DataType builds it through of, which takes an
 * XMLGregorianCalendar. add converts back with toCalendar, applies a duration and goes through of
 * again, while compareTo and between work on epoch milliseconds and read a value without a zone as
 * UTC. The fraction of a second is kept as a BigDecimal so toString can print it exactly.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Locale;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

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
    /**
     * Null when there is no fractional second; of stores a zero fraction as null as well.
     */
    private final BigDecimal fraction;
    /**
     * True means the stored fields are already in UTC; false means the value had no zone.
     */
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

    /**
     * Makes the value of a parsed date-time. A time zone is normalized to UTC, and 24:00:00 to
     * the start of the next day.
     * @param c the date-time
     * @return the value
     */
    static DateTimeValue of(XMLGregorianCalendar c) {
        // Any zone sets utc, not just Z, because normalize converts the fields to UTC, e.g.
        // 10:00:00+02:00 is stored as 08:00:00Z.
        boolean utc = c.getTimezone() != DatatypeConstants.FIELD_UNDEFINED;
        if (utc) c = c.normalize();
        // Example: 2024-01-31T24:00:00 becomes 2024-02-01T00:00:00; the day is added through the
        // calendar so month and year roll over.
        if (c.getHour() == 24) {
            c.setHour(0);
            c.add(DataType.FACTORY.newDuration("P1D"));
        }
        // A zero fraction such as .000 is stored as null, so it does not print and compares the
        // same as no fraction.
        BigDecimal fraction = c.getFractionalSecond();
        return new DateTimeValue(c.getYear(), (byte) c.getMonth(), (byte) c.getDay(), (byte) c.getHour(),
                (byte) c.getMinute(), (byte) c.getSecond(),
                fraction == null || fraction.signum() == 0 ? null : fraction, utc);
    }

    private XMLGregorianCalendar toCalendar() {
        // Rebuilds a calendar with offset 0 for a zoned value and no zone otherwise, which
        // reverses what of does.
        return DataType.FACTORY.newXMLGregorianCalendar(BigInteger.valueOf(year), month, day, hour, minute,
                second, fraction, utc ? 0 : DatatypeConstants.FIELD_UNDEFINED);
    }

    /** Returns the milliseconds since 1970 in UTC; a value without a time zone is read as UTC. */
    private long epochMillis() {
        // No zone is applied here: an unzoned value counts as UTC, and a zoned value is already in
        // UTC.
        long s = LocalDateTime.of(year, month, day, hour, minute, second).toEpochSecond(ZoneOffset.UTC);
        // Only the first three fraction digits count, e.g. .5 adds 500 and .0005 adds 0; compareTo
        // breaks such ties with the full fraction.
        return s * 1000 + (fraction == null ? 0 : fraction.movePointRight(3).longValue());
    }

    /**
     * Compares chronologically; a value without a time zone is read as UTC.
     * @param other the other date-time
     * @return negative, zero or positive as this is earlier, the same or later
     */
    public int compareTo(DateTimeValue other) {
        int c = Long.compare(epochMillis(), other.epochMillis());
        if (c != 0) return c;
        // This is reached when the millisecond totals match, e.g. .1234 against .1235, so finer
        // fractions still order correctly.
        BigDecimal f1 = fraction == null ? BigDecimal.ZERO : fraction;
        BigDecimal f2 = other.fraction == null ? BigDecimal.ZERO : other.fraction;
        return f1.compareTo(f2);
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

    @Override
    public String getDatatypeURI() {
        return dataType != null ? dataType.getURI() : XSD + "dateTime";
    }

    /**
     * Adds or subtracts a duration.
     * @param plus true to add, false to subtract
     * @param duration the duration
     * @return the resulting date-time
     */
    public DataValue add(boolean plus, DurationValue duration) {
        // The calendar does the carrying between fields, e.g. 2024-01-31T10:00:00Z plus PT20H
        // gives 2024-02-01T06:00:00Z.
        XMLGregorianCalendar c = toCalendar();
        c.add(plus ? duration.toDuration() : duration.toDuration().negate());
        DateTimeValue result = of(c);
        // of leaves dataType null, so the original type, such as dateTimeStamp, is copied over.
        result.dataType = dataType;
        return result;
    }

    /**
     * Returns the duration from this date-time to another, negative if the other is earlier,
     * in days, hours, minutes and seconds, e.g. P1DT2H.
     * @param other the other date-time
     * @return the duration
     */
    public DataValue between(DateTimeValue other) {
        // Example: from 2024-01-01T00:00:00Z to 2024-01-02T02:00:00.250Z is 93600250 ms, which
        // gives 1 day, 2 hours, 0 minutes, 0 seconds and 250 milliseconds.
        long ms = other.epochMillis() - epochMillis();
        boolean negative = ms < 0;
        ms = Math.abs(ms);
        long s = ms / 1000;
        // Years and months are always zero, so a long span is counted entirely in days, e.g. 400
        // days stays 400 days.
        return new DurationValue(negative, 0, 0, (int) (s / 86400), (int) (s / 3600 % 24), (int) (s / 60 % 60),
                (int) (s % 60), (int) (ms % 1000));
    }

    /**
     * Returns the lexical form, e.g. "2024-01-31T08:05:09.5Z".
     * @return the lexical form
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The sign is written separately and the absolute year is padded, so the year -44 prints
        // as "-0044".
        if (year < 0) sb.append('-');
        sb.append(String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d", Math.abs(year), month, day, hour, minute, second));
        if (fraction != null && fraction.signum() != 0) {
            // Stripping trailing zeros and then cutting at the point gives ".5" for 0.50 and keeps
            // only significant digits.
            String f = fraction.stripTrailingZeros().toPlainString();
            sb.append(f.substring(f.indexOf('.')));
        }
        // Z marks a value stored in UTC; a value without a zone prints with no suffix.
        if (utc) sb.append('Z');
        return sb.toString();
    }
}
