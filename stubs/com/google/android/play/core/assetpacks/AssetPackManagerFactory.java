// Stand-in for Play asset delivery (the store's service): only the members this project calls.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
  private AssetPackManagerFactory() {}

  public static AssetPackManager getInstance(Context context) {
    return new LocalAssetPackManager(context);
  }
}
