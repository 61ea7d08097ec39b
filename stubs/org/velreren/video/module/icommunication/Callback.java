package org.velreren.video.module.icommunication;

/**
 * Stand-in for the host app's module-bus callback (the host is not part of this project). The
 * passport module hands results to it: onFail receives null, an Integer, a String or a result
 * bean, so its argument is an Object.
 */
public interface Callback<V> {
    void onSuccess(V result);

    void onFail(Object error);
}
