// Stand-in for Play asset delivery (the store's service): only the members this project calls.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {
  Task<AssetPackStates> fetch(List<String> packNames);

  Task<AssetPackStates> getPackStates(List<String> packNames);

  AssetPackLocation getPackLocation(String packName);

  void registerListener(AssetPackStateUpdateListener listener);

  void unregisterListener(AssetPackStateUpdateListener listener);

  Task<Integer> showCellularDataConfirmation(Activity activity);
}
