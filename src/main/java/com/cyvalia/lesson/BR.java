/*
 * Holds one binding constant, _all, which is set to zero.
 */
package com.cyvalia.lesson;

public class BR {
  public static final int _all = 0;
}
