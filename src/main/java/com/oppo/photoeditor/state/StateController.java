/*
 * Contract for stepping back and forward through editing state.
 */
package com.oppo.photoeditor.state;

public interface StateController {
    public boolean redo();
    public boolean undo();
}
