/*
 * Callback interface reporting a current size, a total size and a boolean flag.
 */
package com.iqiyi.gamesdk.utils.network.sync;

public interface EntityCallBack {

    public void callBack(long cursize, long totlesize, boolean flag);


}
