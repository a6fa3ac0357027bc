/*
 * Holds SQL text with optional positional arguments and binds those arguments to a SupportProgram.
 * Each argument's runtime type picks exactly one bind call, and the static bindArguments can bind
 * any argument array the same way.
 */
package app.database;

/**
 * A query made of its SQL text and optional bind arguments.
 */
public final class SimpleSQLiteQuery implements SupportQuery {
    private final String sql;
    private final Object[] bindArgs;

    public SimpleSQLiteQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public SimpleSQLiteQuery(String query) {
        // With no arguments bindArgs stays null, so bindTo binds nothing.
        this(query, null);
    }

    @Override
    public String getSql() {
        return sql;
    }

    /**
     * Floats widen to double, Long, Integer, Short and Byte widen to long, and null binds NULL.
     */
    private static void bindArgument(SupportProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (int) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            boolean bool = (boolean) arg;
            program.bindLong(index, bool ? 1 : 0);
        } else {
            // Any other type, for example a Character, throws IllegalArgumentException naming the
            // value and its index.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                        + " Supported types: null, byte[], float, double, long, int, short, byte,"
                        + " string");
        }
    }

    public static void bindArguments(SupportProgram program, Object[] args) {
        // A null array binds nothing and is not an error.
        if (args == null) return;

        // bind indices are 1-based
        int index = 0;
        for (Object arg : args) {
            // Incrementing before binding gives 1-based positions, so the arguments {"a", 5} bind
            // "a" at 1 and 5L at 2.
            index++;
            bindArgument(program, index, arg);
        }
    }

    @Override
    public void bindTo(SupportProgram program) {
        bindArguments(program, bindArgs);
    }
}
