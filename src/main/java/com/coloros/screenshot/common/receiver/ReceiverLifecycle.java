/*
 * Common start/stop contract for receivers and listeners, plus a name used for logging.
 */
package com.coloros.screenshot.common.receiver;

import app.log.NameProvider;

public interface ReceiverLifecycle extends NameProvider {
    void register();

    void unregister();
}
