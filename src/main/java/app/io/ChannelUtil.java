/*
 * Copies everything a readable channel yields into a file channel starting at position zero,
 * flushes the file content to storage, then closes both channels.
 */
package app.io;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class ChannelUtil {
    @SuppressLint("LambdaLast")
    public static void copyChannel(ReadableByteChannel ich, FileChannel och) throws IOException {
        try {
            och.transferFrom(ich, 0, Long.MAX_VALUE);
            och.force(false);
        } finally {
            ich.close();
            och.close();
        }
    }
}
