// Stand-in for Play asset delivery (the store's service): only the members this project calls.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
  /** The pack's files lie in the app's storage. */
  public static final int STORAGE_FILES = 0;
  private final String path;

  public AssetPackLocation(String path) {
    this.path = path;
  }

  public String path() { return path; }

  public String assetsPath() { return path + "/assets"; }

  public int packStorageMethod() { return STORAGE_FILES; }
}
