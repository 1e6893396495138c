/*
 * Carries only a message; the accessors of UserFunctionParam declare it for each typed conversion.
 */
package com.beldevel.api.procAtt;

/**
 * Thrown for a user-function value that is null, invalid or not of the requested type.
 */
public class UserFunctionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UserFunctionException( String message )
    {
        super(message);
    }
}
