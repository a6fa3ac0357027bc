package app.database;

import java.io.Closeable;

/**
 * A program to which arguments can be bound.
 */
public interface SupportProgram extends Closeable {
    /**
     * Binds a NULL value at the given 1-based <code>index</code>.
     *
     * @param index The 1-based index to change.
     */
    void bindNull(int index);

    /**
     * Binds a double value at the given 1-based <code>index</code>.
     *
     * @param index The 1-based index to change.
     * @param value The value to bind.
     */
    void bindDouble(int index, double value);

    /**
     * Binds a long value at the given 1-based <code>index</code>.
     *
     * @param index The 1-based index to change.
     * @param value The value to bind.
     */
    void bindLong(int index, long value);

    /**
     * Binds a byte array value at the given 1-based index.
     */
    void bindBlob(int index, byte[] value);

    /**
     * Binds a String value at the given 1-based index.
     */
    void bindString(int index, String value);
}
