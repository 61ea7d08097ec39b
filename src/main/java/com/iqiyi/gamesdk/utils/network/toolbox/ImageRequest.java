/*
 * Downloads an image through Volley and decodes it into a Bitmap that fits within maxWidth by
 * maxHeight while keeping its aspect ratio. Volley calls parseNetworkResponse on a worker thread.
 * That method takes a lock shared by every instance and calls decodeBitmap, which reads the image
 * bounds first and then sizes the result with resolveTargetDimension and calculateInSampleSize.
 * Volley then hands the result to deliverResponse, which casts it and passes it to the listener.
 * Each request runs at LOW priority with its own retry policy and a fixed User-Agent header.
 */
package com.iqiyi.gamesdk.utils.network.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ImageRequest
  extends Request
{
  /**
   * Static, so decodes from all image requests run one at a time, which caps how many full-size
   * bitmaps are in memory at once.
   */
  private static final Object decodeLock = new Object();
  private final int maxHeight;
  private final int maxWidth;
  private final Bitmap.Config decodeConfig;
  private final Response.Listener<Bitmap> listener;
  
  @Override
  protected void deliverResponse(Object response) {
    deliverBitmap((Bitmap)response);
  }
  
  public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener){
    super(0, url, errorListener);
    // Volley policy: 1000 ms initial timeout, up to 2 retries, timeout multiplied by 2.0 on each
    // retry.
    setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
    this.listener = listener;
    this.decodeConfig = decodeConfig;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }
  
  @Override
  public Priority getPriority() {
    return Priority.LOW;
  }
  
  @Override
  public Map<String,String> getHeaders() throws AuthFailureError{
    Map headers = new HashMap<String,String>();
    headers.put("User-Agent", "mimelin-Qisu");
    return headers;
  }
  
  /**
   * Picks one side of the target while keeping the aspect ratio. A zero max means no limit on that
   * side. Example: actual 400x200 with max 100x100. For the width, 200/400*100 = 50 is not over
   * 100, so it stays 100. For the height, 400/200*100 = 200 is over 100, so it becomes 100/2 = 50,
   * giving 100x50.
   */
  private static int resolveTargetDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
    if ((maxPrimary == 0) && (maxSecondary == 0)) {
      maxPrimary = actualPrimary;
    } else if (maxPrimary == 0) {
      maxPrimary = (int)((double) maxSecondary / actualSecondary * actualPrimary);
    } else if ((maxSecondary != 0) && ((double) actualSecondary / actualPrimary * maxPrimary > maxSecondary)) {
      maxPrimary = (int)(maxSecondary / ((double) actualSecondary / actualPrimary));
    }
    return maxPrimary;
  }
  
  @Override
  protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
    synchronized (decodeLock) {
      try {
        return decodeBitmap(response);
      } catch (OutOfMemoryError error) {
        VolleyLog.e("Caught OOM for %d byte image, url=%s", new Object[] { Integer.valueOf(response.data.length), getUrl() });
        return Response.error(new ParseError(error));
      }
    }
  }
  
  private Response<Bitmap> decodeBitmap(NetworkResponse networkResponse) {
    byte[] data = networkResponse.data;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    Bitmap bitmap;
    if ((maxWidth == 0) && (maxHeight == 0)) {
      decodeOptions.inPreferredConfig = decodeConfig;
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    } else {
      // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the target
      // size can be worked out before the real decode.
      decodeOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
      int actualWidth = decodeOptions.outWidth;
      int actualHeight = decodeOptions.outHeight;
      int desiredWidth = resolveTargetDimension(maxWidth, maxHeight, actualWidth, actualHeight);
      int desiredHeight = resolveTargetDimension(maxHeight, maxWidth, actualHeight, actualWidth);
      decodeOptions.inJustDecodeBounds = false;
      decodeOptions.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
      // The sample size only shrinks by powers of two, so the decoded bitmap can still be larger
      // than the target. It is scaled exactly, and the larger copy is recycled.
      if ((bitmap != null) && ((bitmap.getWidth() > desiredWidth) || (bitmap.getHeight() > desiredHeight))) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
        bitmap.recycle();
        bitmap = newBitmap;
      }
    }
    return bitmap == null ? Response.error(new ParseError(networkResponse)) : Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(networkResponse));
  }
  
  protected void deliverBitmap(Bitmap response) {
    listener.onResponse(response);
  }
  
  /**
   * Returns the largest power of two that does not exceed the smaller of the two shrink ratios.
   * Example: actual 400x200 with desired 100x50 gives a ratio of 4. The loop doubles 1 to 2 to 4
   * and stops because 8 > 4, so it returns 4.
   */
  static int calculateInSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
    double ratio = Math.min((double) actualWidth / desiredWidth, (double) actualHeight / desiredHeight);
    float sampleSize = 1.0F;
    while (sampleSize * 2.0F <= ratio) {
      sampleSize *= 2.0F;
    }
    return (int)sampleSize;
  }
}
