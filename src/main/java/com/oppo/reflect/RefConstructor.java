/*
 * Built from a class and a Field, possibly throwing NoSuchMethodException, it offers newInstance
 * of type T with or without varargs arguments.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefConstructor<T> {
  public RefConstructor(Class<?> paramClass, Field paramField)
      throws NoSuchMethodException {
    throw new RuntimeException("stub");
  }

  public T newInstance() {
    throw new RuntimeException("stub");
  }

  public T newInstance(Object... paramVarArgs) {
    throw new RuntimeException("stub");
  }
}
