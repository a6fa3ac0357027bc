package app.talnoren.binder;

import android.os.IBinder;

/**
 * 按名称获取服务 IBinder 的接口。
 */
public interface BinderProvider {
    /**
     * 从指定的服务名称中获取对应的服务。
     *
     * @param serviceName 服务的名称
     * @return 对应的服务 IBinder 实例
     */
    IBinder getService(String serviceName);
}
