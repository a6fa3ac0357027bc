/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.log;

/**
 * An app exception.
 */
public final class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
