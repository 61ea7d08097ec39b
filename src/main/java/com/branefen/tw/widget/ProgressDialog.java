/*
 * Builds loading dialogs whose layout must hold a LoadingView with id loading_layout. createDialog
 * keeps the new dialog and its LoadingView in static fields, so setMessage and focus changes on
 * any instance act on the most recently created one.
 */
package com.branefen.tw.widget;
import com.mimelin.sdk.activity.widget.LoadingView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.mimelin.sdk.R;

public class ProgressDialog extends Dialog {
	
	private static ProgressDialog customProgressDialog = null;
	static LoadingView tips;
	
	public ProgressDialog(Context context) {  
        super(context);  
    }  
  
    public ProgressDialog(Context context, int theme) {  
        super(context, theme);  
    }

	/**
	 * @param layoutResource 加载框class对应的文件
	 */
    public static ProgressDialog createDialog(Context context, int layoutResource){
    	// Uses R.style.PPSProgressDialog as the theme.
    	return createDialog(context, layoutResource, R.style.PPSProgressDialog);
    }

	/**
	 * @param layoutResource 加载框class对应的文件
	 */
    public static ProgressDialog createDialog(Context context, int layoutResource, int theme){  
    	customProgressDialog = new ProgressDialog(context, theme);
        customProgressDialog.setContentView(layoutResource);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        tips = (LoadingView) customProgressDialog.findViewById(R.id.loading_layout);
        return customProgressDialog;  
    }  
  
    public void onWindowFocusChanged(boolean hasFocus){  
          
        if (customProgressDialog == null){  
            return;  
        }
        // Runs whenever focus is gained or lost; the null check on the static dialog only matters
        // until createDialog first runs.
        tips.showLoading();
    }  
      
    /**
     * setTitile 标题
     */  
    public ProgressDialog setTitile(String strTitle){  
        return customProgressDialog;  
    }  
      
    /**
     * setMessage 提示内容
     */  
    public ProgressDialog setMessage(String strMessage){
        // Needs createDialog to have run first, as tips is only set there; it returns the latest
        // created dialog, not necessarily this one.
        tips.setLoadingText(strMessage);
        return customProgressDialog;  
    }
  
}
