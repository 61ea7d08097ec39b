/*
 * Holds its view only through a weak reference, so getView returns null once the view has been
 * garbage-collected.
 */
package com.mimelin.sdk.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakViewPresenter<V extends BaseView>  {

    protected Reference<V> viewRef;

    public WeakViewPresenter(V view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     *
     * @return view
     */
    protected V getView() {
        return viewRef.get();
    }
}
