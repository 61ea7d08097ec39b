/*
 * Reads the trace file once, line by line, as a small state machine. It first looks for the
 * command line, then for the main thread's header, then copies that thread's frame lines until a
 * blank line.
 */
package com.iqiyi.game.bingo.anr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads an ANR trace file in the layout the system writes to /data/anr:
 * <pre>
 * ----- pid 1234 at 2020-01-01 10:00:00 -----
 * Cmd line: com.example.game
 * ...
 * "main" prio=5 tid=1 Blocked
 *   | group="main" sCount=1 ...
 *   at com.example.game.Foo.bar(Foo.java:10)
 *   - waiting to lock &lt;0x0abc&gt; ...
 *
 * ----- end 1234 -----
 * </pre>
 * The app name is the text after the first "Cmd line:", the stack the lines of that process's
 * "main" thread up to the blank line, without its header and "|" detail lines, which change from
 * one dump to the next.
 */
public class TraceParser {

    private static final String CMD_LINE = "Cmd line:";

    /**
     * Returns null when the file cannot be read or holds no "Cmd line:"; the stack is "" when the
     * process's block has no main thread.
     */
    public static TraceItem parse(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String appName = null;
            StringBuilder stack = new StringBuilder();
            boolean inMain = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines before the first "Cmd line:" are skipped, and the app name is set only
                // once, so only the first process block is parsed.
                if (appName == null) {
                    if (line.startsWith(CMD_LINE)) {
                        appName = line.substring(CMD_LINE.length()).trim();
                    }
                } else if (inMain) {
                    // Trimming also strips the frame indentation. Example: "  at
                    // com.example.game.Foo.bar(Foo.java:10)" is stored as "at
                    // com.example.game.Foo.bar(Foo.java:10)" plus a newline.
                    String text = line.trim();
                    if (text.length() == 0) {
                        break;
                    }
                    if (!text.startsWith("|")) {
                        stack.append(text).append('\n');
                    }
                } else if (line.startsWith("\"main\"")) {
                    inMain = true;
                } else if (line.startsWith("----- end")) {
                    break;
                }
            }
            // A file with no "Cmd line:" at all, an empty file for example, yields null.
            if (appName == null) {
                return null;
            }
            return new TraceItem(appName, stack.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
