package app.log;

import com.coloros.screenshot.common.core.ScreenshotComponent;

/**
 * Creates its instance lazily through the factory, and only while the component held in argHolder
 * is not quitting.
 */
public abstract class LazyHolder<R, C extends ScreenshotComponent> implements NameProvider {
  protected final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());

  protected final Factory<R, C> callback;
  protected final ConcurrentBundle bundle;
  protected R instance = null;
  protected ValueHolder<C> argHolder = null;
  protected String name = null;

  public LazyHolder(Factory<R, C> callback, ConcurrentBundle bundle) {
    this.callback = callback;
    this.bundle = bundle;
  }

  /**
   * Before init, or after destroy, argHolder is null, and this counts as not alive.
   */
  private boolean isAlive() {
    if (argHolder != null) {
      return !(argHolder.getValue()).isQuiting();
    }
    return false;
  }

  protected void onDestroy(R instance) {

  }

  /**
   * Drops argHolder first, so a later getOrCreate cannot recreate the instance until init is called
   * again.
   */
  public final void destroy() {
    argHolder = null;
    if (instance != null) {
      AppLog.logVerbose(AppLog.LogCategory.DEBUG, logTag, name + " : destroy");
      onDestroy(instance);
      instance = null;
    }
  }

  /**
   * May return null when any create precondition fails. Each call retries creation while instance
   * is null.
   */
  public final R getOrCreate() {
    if (instance == null) {
      create();
    }
    return instance;
  }

  public final void init(String name, ValueHolder<C> argHolder) {
    AppLog.logVerbose(AppLog.LogCategory.DEBUG, logTag, name + " : init");
    this.name = name;
    this.argHolder = argHolder;
  }

  /**
   * The checks run in order: liveness, factory, argument holder, then name. The first one that
   * fails logs and leaves instance unchanged.
   */
  protected final void create() {
    if (!isAlive()) {
      AppLog.logVerbose(AppLog.LogCategory.DELEGATE, logTag, name + " : not newInstance : isStarting==false");
      return;
    }
    Factory<R, C> factory = this.callback;
    if (factory == null) {
      AppLog.logVerbose(AppLog.LogCategory.DELEGATE, logTag, name + " : not newInstance : mCallback==null");
      return;
    }
    ValueHolder<C> valueHolder = this.argHolder;
    if (valueHolder == null) {
      AppLog.logVerbose(AppLog.LogCategory.DELEGATE, logTag, name + " : not newInstance : mArg==null");
      return;
    }
    String delegate = this.name;
    if (delegate == null) {
      AppLog.logVerbose(AppLog.LogCategory.DELEGATE, logTag, name + " : not newInstance : mName==null");
      return;
    }
    // The factory receives the argument holder, the name and the shared bundle.
    this.instance = factory.create(valueHolder, delegate, bundle);
  }
}
