package app.shot.exception;

/**
 * Exception thrown when initialization fails.
 *
 */
public class InitException extends Exception {

    /**
     * Constructs a new InitException without a detail message.
     */
    public InitException() {
        // Without a message, getMessage() returns null.
        super();
    }

    /**
     * Constructs a new InitException with the specified detail message.
     *
     * @param message The detail message
     */
    public InitException(String message) {
        super(message);
    }
}
