/*
 * Looks up an alternate name for one package by calling a content provider method with a
 * one-element package list and taking the first name the provider sends back. queryEncryptName
 * builds the request bundle and hands it to callProvider, which acquires an unstable client for
 * each call, so every query is one short provider round trip. Any failure on the way yields a null
 * name rather than an exception.
 */
package com.coloros.screenshot.common.impl;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import app.log.AppLog;
import com.coloros.screenshot.common.core.ScreenshotComponent;

import java.util.ArrayList;

public class EncryptNameResolver {
    private static final String logTag = "[TalnoRen]" + AppLog.padTag("SaveUtils");
    private static final Uri providerUri = Uri.parse("content://com.coloros.gamespace.provider.InterfaceProvider");
    private final ContentResolver resolver;

    public EncryptNameResolver(ScreenshotComponent context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the provider's reply bundle, or null when there is no resolver or when the call
     * throws, including when no client can be acquired and the call then hits a null;
     * try-with-resources releases the client after each call.
     */
    private Bundle callProvider(Uri uri, String method, Bundle data) {
        Bundle result = null;
        if (this.resolver == null) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "getBundleFromProvider ERROR : mContentResolver null");
        } else {
            try (ContentProviderClient client = this.resolver.acquireUnstableContentProviderClient(uri)) {
                result = client.call(method, null, data);
                AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "getBundleFromProvider SUCCESS : result=" + result);
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "getBundleFromProvider ERROR : " + e);
            }
        }
        return result;
    }

    public String queryEncryptName(String pkgName) {
        long spend = SystemClock.uptimeMillis();
        String resultName = null;
        ArrayList<String> pkgList = new ArrayList<>();
        pkgList.add(pkgName);
        int orgSize = pkgList.size();
        Bundle data = new Bundle();
        data.putStringArrayList("encrypt_pkg_list", pkgList);
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "queryEncryptName : data=" + data);
        Bundle result = callProvider(providerUri, "getEncryptPkgList", data);
        if (result != null) {
            ArrayList<String> encryptList = result.getStringArrayList("encrypt_pkg_list");
            if (encryptList != null && encryptList.size() > 0) {
                AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, " encryptList size = " + encryptList.size());
                int size = encryptList.size();
                // The loop only logs each returned name beside the request entry at the same
                // index. With a request of ["a"] and a reply of ["x","y"], it logs "x : a" and "y
                // : Unknown" and the method returns "x"; a null reply or an empty list returns
                // null.
                for (int i = 0; i < size; i++) {
                    String encryption = encryptList.get(i);
                    String name = "Unknown";
                    if (i < orgSize) {
                        name = pkgList.get(i);
                    }
                    AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, " ### " + encryption + " : " + name);
                }
                resultName = encryptList.get(0);
            }
        }
        spend = SystemClock.uptimeMillis() - spend;
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "queryEncryptName : pkgName=" + pkgName + ", encrypt=" + resultName + ", spend=" + spend);
        return resultName;
    }
}
