/*
 * Two in-memory byte helpers: getByte loads a whole file and compress turns bytes into gzip
 * format. Both hold all data in memory, so the file size is bounded by the heap.
 */
package com.iqiyi.gamesdk.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads a log file and gzips it for upload.
 */
public class GZipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // Closing the gzip stream writes the gzip trailer, so the bytes are taken only after
            // close; reading them earlier would give a truncated stream.
            gzip.close();
        }
        return out.toByteArray();
    }

    public static byte[] getByte(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input stream is closed on every path, including when a read throws.
            in.close();
        }
        return out.toByteArray();
    }
}
