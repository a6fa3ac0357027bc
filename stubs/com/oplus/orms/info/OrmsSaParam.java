// Stand-in for the vendor resource-manager scene-action parameter com.oplus.orms.info.OrmsSaParam.
package com.oplus.orms.info;

public class OrmsSaParam {
    public String action;
    public int timeout;
}
