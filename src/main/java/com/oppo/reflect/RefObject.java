/*
 * Declares a get and set pair of type T on a given object, built from a class and a Field that may
 * fail with NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefObject<T> {
  public RefObject(Class<?> paramClass, Field paramField)
      throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public T get(Object paramObject) {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, T paramT_) {
    throw new RuntimeException("stub");
  }
}
