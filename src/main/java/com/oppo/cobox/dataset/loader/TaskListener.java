/*
 * Marker interface with no methods, extended by listeners such as OnSolutionScanListener.
 */
package com.oppo.cobox.dataset.loader;

public interface TaskListener {
}
