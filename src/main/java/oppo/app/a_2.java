/*
 * Abstract base holding a remote IBinder; both constructors throw RuntimeException, so
 * constructing any subclass fails.
 */
package oppo.app;

import android.os.IBinder;

public abstract class a_2 {
    protected IBinder mRemote;

    public a_2(IBinder remote) {
        throw new RuntimeException("stub");
    }

    public a_2(String descriptor) {
        throw new RuntimeException("stub");
    }
}
