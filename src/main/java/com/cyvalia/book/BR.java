/*
 * Declares one public integer constant, _all, set to zero and holding no other members.
 */
package com.cyvalia.book;

public class BR {
  public static final int _all = 0;
}
