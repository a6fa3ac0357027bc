/*
 * Declares a float get and set pair on a target object, built from a class and a Field, possibly
 * throwing NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefFloat {
  public RefFloat(Class paramClass, Field paramField)
      throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public float get(Object paramObject) {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, float paramFloat) {
    throw new RuntimeException("stub");
  }
}
