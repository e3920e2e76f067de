package com.zaldavio.spicelink;

/**
 * Exception signalling an invalid value.
 */
public final class InvalidValueException extends Exception
{
    /**
     * Package-private, so only classes in this package can create it.
     */
    InvalidValueException()
    {
        super("InvalidValueException");
    }
}
