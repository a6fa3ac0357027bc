/*
 * Declares two static load overloads that return a Class, one taking a second Class and one taking
 * a String.
 */
package com.oppo.reflect;

public final class RefClass {
  public static Class load(Class paramClass, Class<?> paramClass1) {
    throw new RuntimeException("stub");
  }

  public static Class<?> load(Class<?> paramClass1, String paramString) {
    throw new RuntimeException("stub");
  }

  public RefClass() {
    throw new RuntimeException("stub");
  }
}
