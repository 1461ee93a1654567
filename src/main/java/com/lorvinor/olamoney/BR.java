/*
 * Constant int ids, with _all at 0 and model at 1.
 */
package com.lorvinor.olamoney;

public class BR {
  public static final int _all = 0;
  public static final int model = 1;
}
