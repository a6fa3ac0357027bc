/*
 * Six decode states, UNINITIALIZED through RECYCLED plus ERROR, with no behaviour.
 */
package com.oppo.cobox.dataset.loader;

public enum DecodeState {

    UNINITIALIZED,
    PREPARED,
    DECODING,
    DECODED,
    RECYCLED,
    ERROR
}
