/*
 * Holds a path and offers dump(), which calls formatDump with a null prefix; as shown, formatDump
 * uses neither the prefix nor the path and returns an empty string.
 */
package com.coloros.screenshot.common.impl;

import app.log.AppLog;
import app.log.NameProvider;

public class ImplDump implements NameProvider{
    private final static String logTag = "[TalnoRen]" + AppLog.padTag("ImplDump");

    private final String path;

    public ImplDump(String path) {
        this.path = path;
    }

    @Override
    public String getClassName() {
        return "ImplDump";
    }

    public String dump() {
        return formatDump(null);
    }

    public String formatDump(String prefix) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }
}
