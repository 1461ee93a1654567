/*
 * Contract for kinds of non-fatal error, each identified by a string tag.
 */
package com.lorvinor.customer.app.nonfatal;

public interface NonFatalErrorType {
    String getTag();
}
