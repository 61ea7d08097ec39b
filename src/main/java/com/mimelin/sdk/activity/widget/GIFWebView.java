/*
 * WebView that picks its initial zoom from the screen width, fits pages into a single-column wide
 * viewport, and ignores a new touch-down that comes within one second of the last accepted one.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GIFWebView extends WebView {

    /**
     * Time in milliseconds of the last ACTION_DOWN that was let through; starts at 0, so the first
     * tap always passes.
     */
    long last_time = 0;

  

    public GIFWebView(Context context) {
        super(context);
        WebSettings settings = this.getSettings();
        DisplayMetrics metrics = new DisplayMetrics();  
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        // Width-based zoom percent: 720 to 799 px gives 125, 800 px and wider gives 100 (e.g. 1080
        // px), and anything below 720 gives 90.
        if(metrics.widthPixels >=720&&metrics.widthPixels<800){
            setInitialScale(125);  
        }else if(metrics.widthPixels >=800){
            setInitialScale(100);  
        }else{
            setInitialScale(90);  
        }
        // The wide viewport and overview mode together load a page zoomed out to the view width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML.
     */
    public GIFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = this.getSettings();
        DisplayMetrics metrics = new DisplayMetrics();  
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        if(metrics.widthPixels >=720&&metrics.widthPixels<800){
            setInitialScale(125);  
        }else if(metrics.widthPixels >=800){
            setInitialScale(100);  
        }else{
            setInitialScale(90);  
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }


    /**
     * Only ACTION_DOWN is filtered. Downs at 0, 600 and 1200 ms give: 0 accepted, 600 consumed
     * because 600 < 1000, and 1200 accepted because last_time is still 0. Moves and ups that
     * follow a consumed down still reach the WebView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean returnValue=false;
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                long time=System.currentTimeMillis();
                long space=time-last_time;
                System.out.println(space);
                if(space<1000){
                    returnValue = true;
                    return returnValue;
                }else {

                    last_time=time;
                }
            // An accepted ACTION_DOWN falls through to here after updating last_time, so it is
            // passed to the WebView like every other action.
            default:
                returnValue= super.dispatchTouchEvent(ev);
                break;
        }
        return returnValue;
    }


}
