package com.fennolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.paddownloader.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import resources.ViewIds;

/**
 * Starts the app as Android would (the launcher activity) and prints what the screens show. The
 * asset-pack store is the folder named by -Dplaycore.packs.dir, or one this run fills itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
  private String lastScreen = "";

  @Test
  public void run() throws Exception {
    String dir = System.getProperty("playcore.packs.dir");
    if (dir == null) {
      File store = Files.createTempDirectory("packs").toFile();
      for (String pack : new String[] {"asset_main", "asset_maps", "asset_audio"}) {
        File data = new File(store, pack + "/data");
        data.mkdirs();
        Files.write(new File(data, "pack.bin").toPath(), new byte[pack.length() * 256 * 1024]);
      }
      System.setProperty("playcore.packs.dir", store.getPath());
    }
    System.out.println("== launcher, asset-pack store " + System.getProperty("playcore.packs.dir"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).putExtra("cmdline", "-game")).setup().get();
    long end = System.currentTimeMillis() + 15000;
    while (!main.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null
           && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      printScreen(main);
      if ("Ready".equals(text(main, ViewIds.STATUS_TEXT))) {
        System.out.println("clicking the start button");
        main.findViewById(ViewIds.START_BUTTON).performClick();
      }
      Thread.sleep(10);
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null) {
      System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": "
                         + shadowOf(dialog).getMessage());
    }
    Intent started = shadowOf(main).getNextStartedActivity();
    System.out.println("started activity: "
                       + (started == null ? "none" : started.getComponent().getClassName()));
    if (started != null) {
      Activity game = Robolectric.buildActivity(
          Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
          .setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("running: " + game.getClass().getName() + " extras "
                         + game.getIntent().getExtras());
    }
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (!item.tag.matches("AcmePadDownloader|LifecycleMonitor|OverlayConfig")) {
        System.out.println("log " + item.tag + ": " + item.msg);
      }
    }
  }

  private void printScreen(MainActivity main) {
    if (main.findViewById(ViewIds.STATUS_TEXT) == null) return;
    String screen = String.format("screen: [%s] %s  bar %d%%  button [%s]",
        text(main, ViewIds.SIZE_TEXT), text(main, ViewIds.STATUS_TEXT),
        ((ProgressBar) main.findViewById(ViewIds.PROGRESS_BAR)).getProgress(),
        text(main, ViewIds.START_BUTTON));
    if (!screen.equals(lastScreen)) System.out.println(screen);
    lastScreen = screen;
  }

  private static String text(Activity activity, int id) {
    TextView view = activity.findViewById(id);
    return view == null ? "" : view.getText().toString();
  }
}
