package app.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * String-keyed map in which every operation also locks the map, so compound calls such as putAll
 * see a consistent snapshot.
 */
public class ConcurrentBundle {
  private final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();

  public void clear() {
    synchronized (this.map) {
      this.map.clear();
    }
  }

  public Object get(String name) {
    Object obj;
    synchronized (this.map) {
      obj = this.map.get(name);
    }
    return obj;
  }

  public void put(String name, Object value) {
    synchronized (this.map) {
      // Null values are silently ignored, because ConcurrentHashMap rejects null. An existing
      // entry under that name is kept.
      if (value != null) {
        this.map.put(name, value);
      }
    }
  }

  /**
   * Locks this map and then the other one. Two bundles copying into each other concurrently take
   * the locks in opposite order.
   */
  public void putAll(ConcurrentBundle bundle) {
    synchronized (this.map) {
      synchronized (bundle.map) {
        this.map.putAll(bundle.map);
      }
    }
  }

  public Object remove(String name) {
    synchronized (this.map) {
      return this.map.remove(name);
    }
  }

  public String toString() {
    Object obj;
    synchronized (this.map) {
      obj = this.map.toString();
    }
    return (String) obj;
  }
}
