/*
 * Adds execution to the parameter-binding wrapper: h runs the statement as an update or delete and
 * returns the changed row count, and t runs an insert and returns its row ID (-1 on failure).
 */
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteStatement;

import y.f_2;

/**
 * A wrapper around the {@link SQLiteStatement}.
 */
class c_2 extends b_2 implements f_2 {

    private final SQLiteStatement b;

    c_2(SQLiteStatement delegate) {
        super(delegate);
        b = delegate;
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteStatement#executeUpdateDelete()
     */
    @Override
    public int h() {
        return b.executeUpdateDelete();
    }

    /**
     * {@inheritDoc}
     *
     * @see SQLiteStatement#executeInsert()
     */
    @Override
    public long t() {
        return b.executeInsert();
    }
}
