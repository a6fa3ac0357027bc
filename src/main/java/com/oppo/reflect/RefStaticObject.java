/*
 * Declares a get and set pair of type T that takes no target object, plus type returning a Class,
 * all built from a class and a Field.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefStaticObject<T> {
  public RefStaticObject(Class<?> paramClass, Field paramField)
      throws NoSuchFieldException {
    throw new RuntimeException("stub");
  }

  public T get() {
    throw new RuntimeException("stub");
  }

  public void set(T paramT_) {
    throw new RuntimeException("stub");
  }

  public Class<?> type() {
    throw new RuntimeException("stub");
  }
}
