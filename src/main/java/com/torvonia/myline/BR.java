/*
 * Data-binding ID table holding only _all with ID 0, which DataBinderMapperImpl maps back to its
 * name.
 */
package com.torvonia.myline;

public class BR {
  public static final int _all = 0;
}
