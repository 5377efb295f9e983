// Stand-in for the game engine's native side: AzureDownloadsManager's native callbacks, as a
// Robolectric shadow (registered in robolectric.properties).
package com.epicgames.ue4;

import com.fennolor.work.download.AzureDownloadsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of the native methods, so each call is only recorded and never
 * reaches the engine.
 */
@Implements(AzureDownloadsManager.class)
public class ShadowAzureDownloadsManager {
  @Implementation
  protected void nativeOnAllDownloadCallBack(int retcode) {
    EngineNatives.record("nativeOnAllDownloadCallBack", retcode);
  }

  @Implementation
  protected void nativeOnDownloadCallBack(String downloadUrl, String downloadDir, int retcode) {
    EngineNatives.record("nativeOnDownloadCallBack", downloadUrl, downloadDir, retcode);
  }

  @Implementation
  protected void nativeOnDownloadProgressBack(String downloadUrl, String downloadDir, float progress,
                                              float totalProgress) {
    EngineNatives.record("nativeOnDownloadProgressBack", downloadUrl, downloadDir, progress, totalProgress);
  }
}
