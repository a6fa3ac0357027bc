package app.database;

/**
 * A query with arguments.
 */
public interface SupportQuery {
    /**
     * Returns the SQL query statement.
     *
     * @return The SQL query statement.
     */
    String getSql();

    /**
     * Binds all arguments to the query.
     *
     * @param program The query program to bind to.
     */
    void bindTo(SupportProgram program);
}
