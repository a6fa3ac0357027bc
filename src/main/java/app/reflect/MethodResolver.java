package app.reflect;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 通过Method.getDeclaredMethod方法来获取方法。
 * 理论上动态查找方法只需要传入接口全名，方法名，参数列表三个参数即可确实到方法。
 */
public class MethodResolver {
  /** 类名（完整名称） */
  private String className;
  /**
   * 方法规格。
   * key为方法标识。
   */
  private Map<String, MethodSpec> specs;

  /**
   * 动态加载方法参数类型。
   */
  private Class<?>[] loadParameterTypes(String[] parameterClasses) throws ClassNotFoundException {
    // A null or empty type list yields null, which getDeclaredMethod treats as a method with no
    // parameters.
    if (parameterClasses == null || parameterClasses.length == 0) {
      return null;
    }
    Class<?>[] ret = new Class<?>[parameterClasses.length];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = Class.forName(parameterClasses[i]);
    }
    return ret;
  }

  /** 缓存之前查找过的方法。 */
  private Map<String, Method> methodCache;

  /**
   * 通过方法标识查找方法。
   *
   * @param methodKey 方法标识
   */
  public Method findMethod(String methodKey) {
    // Resolved methods are cached by key, so reflection runs at most once per successful key.
    Method cachedMethod = methodCache.get(methodKey);
    if (cachedMethod != null) {
      return cachedMethod;
    }
    MethodSpec methodSpec = specs.get(methodKey);
    // Any failure, including a missing class, a missing method or an unknown key whose spec is
    // null, is swallowed and yields null. Failed lookups are not cached and are retried on each
    // call.
    try {
      Class<?> clazz = Class.forName(className);
      Class<?>[] paramClasses = loadParameterTypes(methodSpec.getParamTypes());
      Method methodToCall = clazz.getDeclaredMethod(methodSpec.getMethodName(), paramClasses);
      methodCache.put(methodKey, methodToCall);
      return methodToCall;
    } catch (Exception ignore) {
    }
    return null;
  }
}
