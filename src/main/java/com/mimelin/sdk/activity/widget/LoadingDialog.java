/*
 * A DialogFragment whose dialog hosts a LoadingView in its loading state and cannot be cancelled.
 * A message can be set before showing, in which case it is stored and applied when the dialog
 * appears, or while showing, in which case it is written straight to the view.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class LoadingDialog extends DialogFragment {
	
	private ImageView loadingImage;
	private TextView loadingText;
	private String loadingMessage = "";
	
	private Animation animation;

	LoadingView tips;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.PPSProgressDialog);
        dialog.setContentView(R.layout.mimelin_loading_progress);
        tips = (LoadingView) dialog.findViewById(R.id.loading_layout);
        // Set on the fragment; the DialogFragment applies it to the dialog it manages.
        setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				// Each show resets the view to the loading panel and applies the stored message.
				// An empty message keeps the layout's default text, because LoadingView ignores
				// empty strings.
				tips.showLoading();
				tips.setLoadingText(loadingMessage);
			}
		});
        return dialog;
    }

    public void setLoadingMessage(String msg) {
    	loadingMessage = msg;
    	Dialog dialog = getDialog();
    	// Before the dialog is showing, only the field changes; onShow picks the value up later.
    	if(dialog != null && dialog.isShowing()) {
    		tips.setLoadingText(msg);
    	}
    }
}
