/*
 * Carries only the code field of the collector's answer; any other field in the parsed JSON is
 * ignored.
 */
package com.iqiyi.game.bingo.logupload;

/**
 * Answer of the log collector, read with Gson; "A00000" means the log was taken.
 */
public class LogUploadResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
