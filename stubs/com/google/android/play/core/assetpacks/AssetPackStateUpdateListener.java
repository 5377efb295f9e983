// Stand-in for Play asset delivery (the store's service): only the members this project calls.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
  void onStateUpdate(AssetPackState state);
}
