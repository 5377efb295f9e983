// Stand-in for the game engine's activity (the engine is not rebuilt): a plain Activity that does
// the engine's Java-side part and no more.
package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennolor.ZLUtility.ZLUtility;
import com.fenvitix.api.INTLSDK;

public class GameActivity extends Activity {
  /** The engine's utilities, created with the activity as the engine does; the SDK starts first. */
  public ZLUtility utility;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("GameActivity", "engine activity started");
    INTLSDK.initialize(this);
    utility = new ZLUtility(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    INTLSDK.onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    INTLSDK.onActivityResult(requestCode, resultCode, data);
    ZLUtility.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
