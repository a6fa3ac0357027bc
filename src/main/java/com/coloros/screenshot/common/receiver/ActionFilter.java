/*
 * Pairs an intent action name with the key of the extra reported alongside it.
 */
package com.coloros.screenshot.common.receiver;

public interface ActionFilter {
    String getAction();

    String getExtraKey();
}
