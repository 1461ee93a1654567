/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.lorvinor.olamoneyrest.core.endpoints.exceptions;

/**
 * Class that extends exception
 */

public class OlaJsonParseException extends Exception {

    public OlaJsonParseException(Throwable cause) {

        super(cause);
    }
}
