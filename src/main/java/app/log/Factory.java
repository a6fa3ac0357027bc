package app.log;

/**
 * Builds a named instance from an argument holder and the extras bundle.
 */
public interface Factory<R, C> {
  R create(ValueHolder<C> context, String tag, ConcurrentBundle extras);
}
