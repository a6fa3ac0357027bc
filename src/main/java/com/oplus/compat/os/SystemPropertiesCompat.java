/*
 * Reads a system property by key on Lollipop and later, and on older releases throws InitException
 * instead of reading.
 */
package com.oplus.compat.os;

import android.os.SystemProperties;

import app.shot.exception.InitException;
import sdkcompat.SdkVersion;

public class SystemPropertiesCompat {

    public static String getProperty(String key) throws InitException{
        if (SdkVersion.isAtLeastLollipop()) {
            return SystemProperties.get(key);
        }else{
            throw new InitException("not supported before L");
        }
    }
}
