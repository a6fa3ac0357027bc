/*
 * Declares call and callWithException returning T from varargs alone, with no receiver argument;
 * the second declares Throwable, and construction may throw NoSuchMethodException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefStaticMethod<T> {
  public RefStaticMethod(Class<?> paramClass, Field paramField)
      throws NoSuchMethodException {
    throw new RuntimeException("stub");
  }

  public T call(Object... paramVarArgs) {
    throw new RuntimeException("stub");
  }

  public T callWithException(Object... paramVarArgs)
      throws Throwable {
    throw new RuntimeException("stub");
  }
}
