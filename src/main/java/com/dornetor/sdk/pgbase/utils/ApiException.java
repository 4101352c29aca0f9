/*
 * A checked exception that pairs an integer error code with a text.
 */
package com.dornetor.sdk.pgbase.utils;

/**
 * A failed API call: the server's own code and message, or ApiUtils' 100, 200 and 300.
 */
public class ApiException extends Exception
{
    private final int errorCode;
    private final String errorText;

    public ApiException(int errorCode, String errorText)
    {
        super(errorText);
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    /**
     * The text is the cause's toString, meaning its class name and message, for example
     * java.io.IOException: timeout; a null cause throws NullPointerException here.
     */
    public ApiException(int errorCode, Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
        this.errorText = cause.toString();
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorText()
    {
        return errorText;
    }
}
