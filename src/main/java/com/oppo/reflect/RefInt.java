/*
 * Declares an int get and set pair on a target object, built from a class and a Field, possibly
 * throwing NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefInt {
  public RefInt(Class paramClass, Field paramField) throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public int get(Object paramObject) {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, int paramInt) {
    throw new RuntimeException("stub");
  }
}
