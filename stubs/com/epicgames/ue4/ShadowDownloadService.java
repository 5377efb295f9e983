// Stand-in for the game engine's native side: DownloadService's native callbacks, as a
// Robolectric shadow (registered in robolectric.properties).
package com.epicgames.ue4;

import com.fennolor.offline.download.DownloadService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Extending ShadowService keeps Robolectric's usual Service shadowing; the native callbacks below
 * are only recorded, never passed to the engine.
 */
@Implements(DownloadService.class)
public class ShadowDownloadService extends ShadowService {
  @Implementation
  protected void nativeOnDownloadCallBack(String downloadUrl, String downLoadPath, int code) {
    EngineNatives.record("nativeOnDownloadCallBack", downloadUrl, downLoadPath, code);
  }

  @Implementation
  protected void nativeOnDownloadProgressBack(String downloadUrl, String downLoadPath,
                                              float byteRate, float percent) {
    EngineNatives.record("nativeOnDownloadProgressBack", downloadUrl, downLoadPath, byteRate, percent);
  }

  @Implementation
  protected void nativeOnAllDownloadCallBack(int code) {
    EngineNatives.record("nativeOnAllDownloadCallBack", code);
  }
}
