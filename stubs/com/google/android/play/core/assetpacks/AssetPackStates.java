// Stand-in for Play asset delivery (the store's service): only the members this project calls.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
  private final Map<String, AssetPackState> packStates;

  public AssetPackStates(Map<String, AssetPackState> packStates) {
    this.packStates = packStates;
  }

  public Map<String, AssetPackState> packStates() { return packStates; }
}
