/*
 * Unchecked exception for database failures, carrying a message and optionally the underlying
 * cause, such as an IOException.
 */
package com.iqiyi.gamesdk.utils.database;

public class DbException extends RuntimeException{
    public DbException() {
    }

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
