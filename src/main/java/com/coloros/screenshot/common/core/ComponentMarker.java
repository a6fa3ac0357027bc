/*
 * Declares an empty interface, so implementing it adds no methods or behavior.
 */
package com.coloros.screenshot.common.core;

public interface ComponentMarker {
}
