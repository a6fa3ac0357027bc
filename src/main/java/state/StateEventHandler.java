/*
 * Single-method contract taking another StateEventHandler and returning a boolean result.
 */
package state;

public interface StateEventHandler {
    boolean handleEvent(StateEventHandler event);
}
