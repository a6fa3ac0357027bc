package app.database;

/**
 * A compiled statement that can be executed directly, with its arguments bound through
 * {@link SupportProgram}.
 */
public interface SupportStatement extends SupportProgram {
    /**
     * Executes this statement, which should be an INSERT.
     *
     * @return the row ID of the inserted row.
     */
    long executeInsert();

    /**
     * Executes this statement, such as an UPDATE or DELETE.
     *
     * @return the number of rows affected by this SQL statement execution.
     */
    int executeUpdateDelete();
}
