package app.thread;

/**
 * Start state values. UNKNOWN covers every case other than START.
 */
public enum StartState {
  START,

  UNKNOWN;

}
