// Stand-in for the vendor class com.oplus.os.OplusBuild (version of the vendor OS layer). The host
// runs no vendor OS, so there is no vendor version: it reads as 0.
package com.oplus.os;

public class OplusBuild {
    public static int getOplusOSVERSION() {
        return 0;
    }
}
