// Stand-in for the vendor reflection helper's RefMethod (com.oplus.utils.reflect): one method
// looked up by reflection, called on a given receiver.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefMethod<T> {
    private final Method method;

    /**
     * The method is named by the field, or by its @MethodName; without parameter types the first
     * method of that name is taken.
     */
    public RefMethod(Class<?> cls, Field field) throws NoSuchMethodException {
        MethodName spec = field.getAnnotation(MethodName.class);
        String name = spec != null && !spec.name().isEmpty() ? spec.name() : field.getName();
        Method found = null;
        if (spec != null && spec.params().length > 0) {
            found = cls.getDeclaredMethod(name, spec.params());
        } else {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    found = m;
                    break;
                }
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name);
        }
        found.setAccessible(true);
        method = found;
    }

    /**
     * Exceptions thrown by the target method reach the caller unchanged.
     */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw RefMethod.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
