package androidx.sqlite.db.framework;

/**
 * Factory that creates instances of {@link FrameworkSQLiteOpenHelper}.
 */
public final class a_2 implements y.c_2.c_3 {

    @Override
    public y.c_2 a(y.c_2.b_2 configuration) {
        // Passes the configuration's a, b and c fields straight through to the helper constructor,
        // in that order.
        return new FrameworkSQLiteOpenHelper(configuration.a, configuration.b, configuration
                .c);
    }
}
