package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteProgram;

import y.d_2;

/**
 * A wrapper around the Framework {@link SQLiteProgram}.
 */
class b_2 implements d_2 {

    /**
     * The wrapped program. Every binding and close call goes to it unchanged.
     */
    private final SQLiteProgram a;

    /**
     *
     * @param delegate The delegate to re-route calls to.
     */
    b_2(SQLiteProgram delegate) {
        this.a = delegate;
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#bindNull(int)
     */
    @Override
    public void j(int index) {
        // Binding indices are 1-based, as in SQLiteProgram.
        a.bindNull(index);
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#bindLong(int, long)
     */
    @Override
    public void p(int index, long value) {
        a.bindLong(index, value);
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#bindDouble(int, double)
     */
    @Override
    public void k(int index, double value) {
        a.bindDouble(index, value);
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#bindString(int, String)
     */
    @Override
    public void g(int index, String value) {
        // The framework rejects a null string here, so bind a null value with j instead.
        a.bindString(index, value);
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#bindBlob(int, byte[])
     */
    @Override
    public void s(int index, byte[] value) {
        // The framework rejects a null array here, so bind a null value with j instead.
        a.bindBlob(index, value);
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteProgram#close()
     */
    @Override
    public void close() {
        // Closing releases the underlying program. The wrapper must not be used after this.
        a.close();
    }
}
