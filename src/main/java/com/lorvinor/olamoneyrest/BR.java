/*
 * Assigns the integer ids 0 and 1 to the binding variable names _all and model.
 */
package com.lorvinor.olamoneyrest;

@SuppressWarnings ("all")
public class BR
{
    public static final int _all = 0;
    public static final int model = 1;

}
