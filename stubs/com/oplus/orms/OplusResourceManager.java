// Stand-in for the vendor resource-manager (performance boost) client
// com.oplus.orms.OplusResourceManager. The host has no boost service, so scene actions change
// nothing.
package com.oplus.orms;

import com.oplus.orms.info.OrmsSaParam;

public class OplusResourceManager {
    private OplusResourceManager() {
    }

    public static OplusResourceManager getInstance(Class<?> owner) {
        return new OplusResourceManager();
    }

    public void ormsSetSceneAction(OrmsSaParam param) {
    }
}
