/*
 * Declares a boolean get and set pair on a given object, built from a class and a Field;
 * construction may throw NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefBoolean {
  public RefBoolean(Class<?> paramClass, Field paramField)
      throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public boolean get(Object paramObject) {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, boolean paramBoolean) {
    throw new RuntimeException("stub");
  }
}
