/*
 * Writer that collects characters and sends each finished line to Log.d, using the constructor
 * argument as the tag. Newlines end a line but are not logged, empty lines are dropped, and flush
 * or close emits any partial line.
 */
package util;

import android.util.Log;

import java.io.Writer;

public class LogWriter extends Writer {
    private final String buildVersion;

    private StringBuilder str = new StringBuilder(128);

    public  LogWriter(String title) {
        buildVersion = title;
    }

    public void write(char[] arrayOfChar, int start, int length) {
        for (int k = 0; k < length; k++) {
            char c = arrayOfChar[start + k];
            if (c == '\n') {
                flushLine();
            } else {
                str.append(c);
            }
        }
    }

    public void close() {
        flushLine();
    }

    public void flush() {
        flushLine();
    }

    private void flushLine() {
        int l = this.str.length();
        if (l > 0) {
            Log.d(buildVersion, str.toString());
            str.delete(0, str.length());
        }
    }
}
