package app.log;

/**
 * Receives the extras bundle when a request finishes.
 */
public interface ResultCallback extends NameProvider {
  public void onResult(ConcurrentBundle extras);
}
