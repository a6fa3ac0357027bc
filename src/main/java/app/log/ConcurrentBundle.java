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
   * Copies the other map under its lock, then locks this map to apply the copy, so the two locks
   * are never held at once.
   */
  public void putAll(ConcurrentBundle bundle) {
    ConcurrentHashMap<String, Object> copy;
    synchronized (bundle.map) {
      copy = new ConcurrentHashMap<>(bundle.map);
    }
    synchronized (this.map) {
      this.map.putAll(copy);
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
