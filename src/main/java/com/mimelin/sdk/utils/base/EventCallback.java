/*
 * The base onEvent is empty; EventDispatcher.dispatch calls it at once, on the caller's thread.
 */
package com.mimelin.sdk.utils.base;

/**
 * Work handed to EventDispatcher; subclasses override onEvent and call super first.
 */
public abstract class EventCallback {

    public void onEvent() {
    }
}
