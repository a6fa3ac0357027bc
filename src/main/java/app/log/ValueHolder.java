package app.log;

/**
 * Immutable holder for a single value, which may be null.
 */
public class ValueHolder<T> {
  private final T value;

  public ValueHolder(T value) {
    this.value = value;
  }

  public final T getValue() {
    return value;
  }
}
