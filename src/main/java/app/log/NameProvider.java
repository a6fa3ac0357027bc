package app.log;

/**
 * Supplies the name used in log tags.
 */
public interface NameProvider {
  public String getClassName();
}
