/*
 * Single callback through which a nine-grid screen refreshes its adapter.
 */
package com.branefen.tw.presenter;

public interface INineGridView {
	
	void updateAdapter();

}
