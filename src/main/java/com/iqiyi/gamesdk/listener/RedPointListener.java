/*
 * Callback that receives a single integer tag.
 */
package com.iqiyi.gamesdk.listener;

public interface RedPointListener {

    public  void  onListener(int tag);

}
