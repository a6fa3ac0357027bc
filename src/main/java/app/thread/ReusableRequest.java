package app.thread;

import app.log.ConcurrentBundle;
import app.log.ResultCallback;

/**
 * Process-wide pool of request objects kept as a singly linked list through next, capped at
 * MAX_POOL_SIZE entries and guarded by lock.
 */
public final class ReusableRequest {
  private static final int MAX_POOL_SIZE = 10;
  private static ReusableRequest pool;

  private static int poolSize;

  private static Object lock;

  private boolean inPool;

  private ConcurrentBundle extras;

  private ResultCallback listener;

  private ReusableRequest next;

  static {
    poolSize = 0;
    lock = new Object();
  }

  private ReusableRequest() {
    listener = null;
    extras = null;
    next = null;
    inPool = false;
  }

  private void clearFields() {
    listener = null;
    extras = null;
  }

  /**
   * Reuses the head of the pool when one is available, otherwise allocates. A reused request comes
   * back with listener and extras already null.
   */
  public static ReusableRequest obtain() {
    synchronized (lock) {
      if (poolSize > 0) {
        ReusableRequest request = pool;

        // Unlinks the head and clears next and inPool so the caller owns a detached object.
        pool = request.next;
        request.next = null;
        request.inPool = false;
        poolSize--;

        return request;
      } else {
        return new ReusableRequest();
      }
    }
  }

  /**
   * Clears the fields and pushes this request onto the pool. When the pool already holds 10
   * entries, the cleared object is left for the garbage collector.
   */
  public void recycle() {
    synchronized (lock) {
      // The inPool check keeps a second recycle call from linking the same node twice, which would
      // turn the list into a cycle.
      if (inPool) {
        return;
      }
      clearFields();
      if (poolSize < MAX_POOL_SIZE) {
        next = pool;
        inPool = true;
        setPool(this);
        incrementPoolSize();
      }
    }
  }

  private static void incrementPoolSize() {
    poolSize += 1;
  }

  private static void setPool(ReusableRequest value) {
    pool = value;
  }

  public ResultCallback getListener() {
    return listener;
  }

  public ConcurrentBundle getExtras() {
    return extras;
  }

  public void setListener(ResultCallback value) {
    this.listener = value;
  }

  public void setExtras(ConcurrentBundle value) {
    this.extras = value;
  }
}
