/*
 * Shows a fixed progress view by inflating the mycard_progressdialog layout; it holds no state or
 * logic.
 */
package com.branefen.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimelin.sdk.R;

public class ProgressFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycard_progressdialog, container, false);
	}
}
