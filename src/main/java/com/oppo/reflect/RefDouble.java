/*
 * Declares a double get and set pair on a given object, built from a class and a Field;
 * construction may throw NoSuchFieldException.
 */
package com.oppo.reflect;

import java.lang.reflect.Field;

public class RefDouble
{
  public RefDouble(Class paramClass, Field paramField)
    throws NoSuchFieldException
  {
    throw new RuntimeException("stub");
  }

  public double get(Object paramObject)
  {
    throw new RuntimeException("stub");
  }

  public void set(Object paramObject, double paramDouble)
  {
    throw new RuntimeException("stub");
  }
}
