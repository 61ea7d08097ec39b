/*
 * Reads and writes UTF-8 text under the external storage directory and creates the folder when
 * writing. readFile returns the whole file or null. writeFile and appendFile print IO errors and
 * return normally, so callers are not told when a write fails. The context parameters are not used
 * by these reads and writes; readFileList delegates to FileUtils.
 */
package com.iqiyi.gamesdk.utils.common;

import android.content.Context;
import android.os.Environment;

import com.iqiyi.gamesdk.utils.file.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Text files at external storage root/folder/name. Unlike FileUtils the storage state is not
 * checked first: a read or write that the storage refuses fails like a missing file.
 */
public class SdCardFileUtils {

    /**
     * Returns the whole file, or null when it does not exist or cannot be read.
     */
    public static String readFile(Context context, String folder, String name) {
        // folder and name are joined with "/", so folder "a" and name "b.txt" give the path
        // root/a/b.txt.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        if (!file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            // UTF-8 is named explicitly so the text does not depend on the platform's default
            // charset, and writing uses the same charset.
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            StringWriter text = new StringWriter();
            char[] buffer = new char[2048];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The reader is closed on every path, including the return from inside the try.
            close(reader);
        }
    }

    public static void writeFile(Context context, String data, String folder, String name) {
        appendFile(context, folder, name, data, false);
    }

    /**
     * append true adds data as a new line at the end; false replaces the file's content with data.
     */
    public static void appendFile(Context context, String folder, String name, String data, boolean append) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if it fails, opening the file throws and the
            // catch only prints the error.
            dir.mkdirs();
        }
        Writer writer = null;
        try {
            // With append false the stream truncates the file first, so it holds only data. With
            // append true a "\n" is written before data, so appending "x" to a file holding "a"
            // gives "a\nx", and a new or empty file starts with a blank line.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), append), "UTF-8");
            writer.write(append ? "\n" + data : data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    /**
     * The saved account names, joined by "∑" (kept by FileUtils.saveUsersNameList), or null.
     */
    public static String readFileList(Context context) {
        return FileUtils.getUsersNameListFromSDCard(context);
    }

    /**
     * Errors while closing are printed and ignored, so they never replace the caller's result or
     * exception.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
