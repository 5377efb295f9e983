// Stand-in for Play asset delivery (the store's service), doing the work on this machine.
// Settings (system properties):
//   playcore.packs.dir     folder that holds one sub-folder per pack (the "store")
//   playcore.installTime   comma-separated packs delivered with the app (default asset_main)
//   playcore.wifi          "false": no Wi-Fi, so fetched packs wait for Wi-Fi (default true)
//   playcore.cellular      "cancel": the cellular data dialog is declined (default: accepted)
//   playcore.sideloaded    "true": the store did not install the app, so getPackStates fails
//                          with APP_UNAVAILABLE
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Copies packs from a local folder into the app's storage and reports their states. */
class LocalAssetPackManager implements AssetPackManager {
  private static final String TAG = "PlayAssetPacks";
  private final File storage;
  private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "asset-pack-store");
    thread.setDaemon(true);
    return thread;
  });
  private volatile boolean cellularAllowed = false;

  LocalAssetPackManager(Context context) {
    storage = new File(context.getFilesDir(), "assetpacks");
    for (String pack : System.getProperty("playcore.installTime", "asset_main").split(",")) {
      File source = source(pack.trim());
      if (source != null && getPackLocation(pack.trim()) == null) {
        try {
          install(pack.trim(), source, null);
        } catch (IOException ex) {
          Log.e(TAG, "install-time pack " + pack, ex);
        }
      }
    }
  }

  @Override
  public Task<AssetPackStates> fetch(final List<String> packNames) {
    final Task<AssetPackStates> task = new Task<>();
    executor.execute(() -> {
      Map<String, AssetPackState> states = new LinkedHashMap<>();
      List<String> toFetch = new ArrayList<>();
      for (String pack : packNames) {
        if (getPackLocation(pack) != null) {
          long size = size(new File(storage, pack));
          states.put(pack, new AssetPackState(pack, AssetPackStatus.COMPLETED, size, size));
        } else if (source(pack) == null) {
          notifyState(new AssetPackState(pack, AssetPackStatus.FAILED, 0, 0));
          task.complete(null, new IOException("PACK_UNAVAILABLE: no pack " + pack + " in the store"));
          return;
        } else {
          toFetch.add(pack);
        }
      }
      boolean wifi = !"false".equals(System.getProperty("playcore.wifi"));
      try {
        for (String pack : toFetch) {
          long size = size(source(pack));
          if (!wifi && !cellularAllowed) {
            states.put(pack, notifyState(new AssetPackState(pack, AssetPackStatus.WAITING_FOR_WIFI, 0, size)));
            continue;
          }
          notifyState(new AssetPackState(pack, AssetPackStatus.PENDING, 0, size));
          install(pack, source(pack), size);
          // A pack's updates go from DOWNLOADING straight to COMPLETED here. Play asset delivery
          // also reports TRANSFERRING while it moves a downloaded pack into place, so code that
          // waits for TRANSFERRING never sees it from this stub.
          states.put(pack, notifyState(new AssetPackState(pack, AssetPackStatus.COMPLETED, size, size)));
        }
      } catch (IOException ex) {
        Log.e(TAG, "fetch", ex);
        task.complete(null, ex);
        return;
      }
      task.complete(new AssetPackStates(states), null);
    });
    return task;
  }

  @Override
  public Task<AssetPackStates> getPackStates(final List<String> packNames) {
    final Task<AssetPackStates> task = new Task<>();
    executor.execute(() -> {
      if ("true".equals(System.getProperty("playcore.sideloaded"))) {
        task.complete(null, new IOException("Asset pack error -2: APP_UNAVAILABLE, the app was not installed by the store"));
        return;
      }
      Map<String, AssetPackState> states = new LinkedHashMap<>();
      for (String pack : packNames) {
        if (getPackLocation(pack) != null) {
          long size = size(new File(storage, pack));
          states.put(pack, new AssetPackState(pack, AssetPackStatus.COMPLETED, size, size));
        } else {
          File source = source(pack);
          states.put(pack, new AssetPackState(pack, AssetPackStatus.NOT_INSTALLED, 0,
                                              source == null ? 0 : size(source)));
        }
      }
      task.complete(new AssetPackStates(states), null);
    });
    return task;
  }

  @Override
  public AssetPackLocation getPackLocation(String packName) {
    File dir = new File(storage, packName);
    return dir.isDirectory() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
  }

  @Override
  public void registerListener(AssetPackStateUpdateListener listener) {
    listeners.add(listener);
  }

  @Override
  public void unregisterListener(AssetPackStateUpdateListener listener) {
    listeners.remove(listener);
  }

  @Override
  public Task<Integer> showCellularDataConfirmation(Activity activity) {
    final Task<Integer> task = new Task<>();
    executor.execute(() -> {
      cellularAllowed = !"cancel".equals(System.getProperty("playcore.cellular"));
      Log.i(TAG, "cellular data confirmation: " + (cellularAllowed ? "accepted" : "declined"));
      task.complete(cellularAllowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    });
    return task;
  }

  private AssetPackState notifyState(AssetPackState state) {
    Log.i(TAG, String.format("%s status %d %d/%d", state.name(), state.status(),
                             state.bytesDownloaded(), state.totalBytesToDownload()));
    for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
    return state;
  }

  private File source(String pack) {
    String dir = System.getProperty("playcore.packs.dir");
    if (dir == null) return null;
    File source = new File(dir, pack);
    return source.isDirectory() ? source : null;
  }

  /**
   * Copies a pack's files under storage/pack/assets, file by file, reporting DOWNLOADING after each
   * when {@code size} is given; the pack gets its location only once it is whole.
   */
  private void install(String pack, File source, Long size) throws IOException {
    File partial = new File(storage, pack + ".part");
    File assets = new File(partial, "assets");
    long copied = 0;
    for (File file : files(source, new ArrayList<>())) {
      File target = new File(assets, source.toPath().relativize(file.toPath()).toString());
      target.getParentFile().mkdirs();
      Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      copied += file.length();
      if (size != null) {
        notifyState(new AssetPackState(pack, AssetPackStatus.DOWNLOADING, copied, size));
      }
    }
    assets.mkdirs();
    if (!partial.renameTo(new File(storage, pack))) throw new IOException("cannot place " + pack);
  }

  private static List<File> files(File dir, List<File> out) {
    File[] children = dir.listFiles();
    if (children == null) return out;
    for (File child : children) {
      if (child.isDirectory()) files(child, out);
      else out.add(child);
    }
    return out;
  }

  private static long size(File dir) {
    long total = 0;
    for (File file : files(dir, new ArrayList<>())) total += file.length();
    return total;
  }
}
