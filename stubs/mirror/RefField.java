// Stand-in for the reflection "mirror" helper the hooks use: one field of a framework class, read
// and written by reflection (receiver null for a static field).
package mirror;

import java.lang.reflect.Field;

public class RefField<T> {
    private final Field mField;

    public RefField(Class<?> owner, String name) {
        Field field = null;
        try {
            field = owner.getDeclaredField(name);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // left unbound; get and set then fail
        }
        mField = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) mField.get(receiver);
        } catch (IllegalAccessException | NullPointerException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object receiver, T value) {
        try {
            mField.set(receiver, value);
        } catch (IllegalAccessException | NullPointerException e) {
            throw new IllegalStateException(e);
        }
    }
}
