/*
 * Holds binding-variable ids; only _all exists, with the value 0.
 */
package com.cyvalia.xiaofan;

public class BR {
  public static final int _all = 0;
}
