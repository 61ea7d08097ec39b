/*
 * Reads the parcelable "data" from the launch intent's extras and passes it, with this activity,
 * to the shared TryPlayController instance's onLaunchCheck.
 */
package com.mimelin.sdk.activity;

import android.os.Bundle;

import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.mimelin.sdk.gameui.TryPlayController;

public class ToastActivity extends BaseFragmentActivity {
  TryPlayController tryPlayController;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    HttpResponseEntity data = bundle.getParcelable("data");
    tryPlayController = TryPlayController.getInstance();
    tryPlayController.onLaunchCheck(this, data);
  }
}
