package com.oplus.compat.net;

/**
 * Receives the outcome of a tethering start request, one call per attempt.
 */
public interface StartTetheringCallback {

    /**
     * Called when tethering has been successfully started.
     */
    public void onTetheringStarted();

    /**
     * Called when starting tethering failed.
     */
    public void onTetheringFailed();

}
