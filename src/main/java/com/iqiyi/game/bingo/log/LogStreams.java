/*
 * Copies bytes as they are through a 4 KB buffer. Neither method flushes or closes the output
 * stream, which stays the caller's to manage.
 */
package com.iqiyi.game.bingo.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a stream into a report file. The input stream given to copyStream is read to
 * its end and left open; the file opened by copyFile is closed.
 */
public class LogStreams {

    public static void copyFile(OutputStream os, String path) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            // The finally block closes the input even when a read or write throws, and the
            // exception still propagates.
            copyStream(os, is);
        } finally {
            is.close();
        }
    }

    public static void copyStream(OutputStream os, InputStream is) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
