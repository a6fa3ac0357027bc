/*
 * Declares an int get and set pair that takes no target object, built from a class and a Field.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefStaticInt {
  public RefStaticInt(Class<?> paramClass, Field paramField)
      throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public int get() {
    throw new RuntimeException("stub");
  }

  public void set(int paramInt) {
    throw new RuntimeException("stub");
  }
}
