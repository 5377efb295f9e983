// Stand-in for the game engine's native side: ZLUtility's native callbacks, as a Robolectric
// shadow (registered in robolectric.properties).
package com.epicgames.ue4;

import android.graphics.Bitmap;

import com.fennolor.ZLUtility.ZLUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both the instance and the static native callbacks are replaced here, each only recording its
 * arguments instead of reaching the engine.
 */
@Implements(ZLUtility.class)
public class ShadowZLUtility {
  @Implementation
  protected void onBattery(int percent, int temperature, int chargeStatus) {
    EngineNatives.record("onBattery", percent, temperature, chargeStatus);
  }

  @Implementation
  protected static void onPermissionResult(int requestCode, String permission, int result) {
    EngineNatives.record("onPermissionResult", requestCode, permission, result);
  }

  @Implementation
  protected static void onGetPictureData(int result, String filename, Bitmap data) {
    // A bitmap is recorded only as its width and height, so its pixels cannot be checked from the
    // log.
    EngineNatives.record("onGetPictureData", result, filename,
        data == null ? null : "Bitmap " + data.getWidth() + "x" + data.getHeight());
  }

  @Implementation
  protected static void onGetImage(int result, String path) {
    EngineNatives.record("onGetImage", result, path);
  }

  @Implementation
  protected static void onMessageBoxClick(int button, int request) {
    EngineNatives.record("onMessageBoxClick", button, request);
  }

  @Implementation
  protected static void onAsyncActionEnd(String action) {
    EngineNatives.record("onAsyncActionEnd", action);
  }

  @Implementation
  protected static void onGetHostByNameAsync(int code, String ret, String reason) {
    EngineNatives.record("onGetHostByNameAsync", code, ret, reason);
  }

  @Implementation
  protected static void onSaveImageToAlbum(int result, String imageUriStr, String nameInAlbum) {
    EngineNatives.record("onSaveImageToAlbum", result, imageUriStr, nameInAlbum);
  }

  @Implementation
  protected static void onNetworkLosing() {
    EngineNatives.record("onNetworkLosing");
  }

  @Implementation
  protected static void onNetworkUnavailable() {
    EngineNatives.record("onNetworkUnavailable");
  }

  @Implementation
  protected static void onNetworkLost() {
    EngineNatives.record("onNetworkLost");
  }

  @Implementation
  protected static void onNetworkAvailable(int networkType) {
    EngineNatives.record("onNetworkAvailable", networkType);
  }

  @Implementation
  protected static void onNetworkCapabilitiesChanged(int networkType) {
    EngineNatives.record("onNetworkCapabilitiesChanged", networkType);
  }
}
