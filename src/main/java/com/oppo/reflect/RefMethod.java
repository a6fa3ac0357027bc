/*
 * Built from a class and a Field, possibly throwing NoSuchMethodException; call and
 * callWithException take a receiver plus varargs and return T, the second declaring Throwable, and
 * paramList returns a Class array.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefMethod<T> {
  public RefMethod(Class<?> paramClass, Field paramField)
      throws NoSuchMethodException {
    throw new RuntimeException("stub");
  }

  public T call(Object paramObject, Object... paramVarArgs) {
    throw new RuntimeException("stub");
  }

  public T callWithException(Object paramObject, Object... paramVarArgs)
      throws Throwable {
    throw new RuntimeException("stub");
  }

  public Class<?>[] paramList() {
    throw new RuntimeException("stub");
  }
}
