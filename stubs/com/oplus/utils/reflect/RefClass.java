// Stand-in for the vendor reflection helper's RefClass (com.oplus.utils.reflect): binds each static
// RefMethod field of a holder class to the method of the same name on the target class.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class RefClass {
    private RefClass() {
    }

    /**
     * A field whose method is not found stays null.
     */
    public static Class<?> load(Class<?> holder, Class<?> target) {
        for (Field field : holder.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == RefMethod.class) {
                try {
                    field.setAccessible(true);
                    field.set(null, new RefMethod<>(target, field));
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    // left unbound
                }
            }
        }
        return target;
    }
}
