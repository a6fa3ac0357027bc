package app.reflect;

/**
 * Describes one method by its name and the fully qualified names of its parameter types.
 */
public class MethodSpec {
  /** 方法名 */
  private String methodName;
  /** 参数类型（完整类名） */
  private String[] paramTypes;

  public String getMethodName() {
    return methodName;
  }

  public String[] getParamTypes() {
    return paramTypes;
  }
}
