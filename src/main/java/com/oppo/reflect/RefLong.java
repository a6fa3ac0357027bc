/*
 * Declares a long get and set pair on a target object, built from a class and a Field, possibly
 * throwing NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefLong {
  public RefLong(Class paramClass, Field paramField) throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public long get(Object paramObject) {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, long paramLong) {
    throw new RuntimeException("stub");
  }
}
