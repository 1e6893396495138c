/*
 * Declares a value that reports its ProcAttDataType and its null or invalid state, and converts to
 * Java types through accessors that each throw UserFunctionException on a type mismatch.
 */
package com.beldevel.api.procAtt;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.GregorianCalendar;

/**
 * A typed value passed to or returned from a user function. Each accessor accepts the value's
 * own type or a narrower one, and throws otherwise.
 */
public interface UserFunctionParam
{
    ProcAttDataType getDataType();

    /**
     * Null and invalid are separate states; a user function is not called when any argument is in
     * either of them.
     */
    boolean isNull();

    boolean isInvalid();

    byte toByteValue() throws UserFunctionException;

    short toShortValue() throws UserFunctionException;

    int toIntValue() throws UserFunctionException;

    long toLongValue() throws UserFunctionException;

    BigDecimal toBigDecimalValue() throws UserFunctionException;

    BigInteger toBigIntegerValue() throws UserFunctionException;

    float toFloatValue() throws UserFunctionException;

    double toDoubleValue() throws UserFunctionException;

    /**
     * Declares only UserFunctionException, unlike the URI and calendar accessors, which may also
     * fail with any other exception.
     */
    String toStringValue() throws UserFunctionException;

    boolean toBooleanValue() throws UserFunctionException;

    /**
     * @exception Exception The value is not a valid URI
     */
    URI toURIValue() throws UserFunctionException, Exception;

    /**
     * @exception Exception The value cannot be made a calendar
     */
    GregorianCalendar toDatetime() throws UserFunctionException, Exception;
}
