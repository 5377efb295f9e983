/*
 * Robolectric tests that drive the SDK's entry points through a real game activity: lifecycle
 * observers chosen by the LIFECYCLE setting, the local-notification channel, typed config reads,
 * the tool helpers and the IT bridge that passes plug-in results to IntlCore. Each test resets SDK
 * state and writes config entries before building the activity, since observers and the channel
 * come into being when the game starts. Observers record into ProbeLifeCycleObserver.events and
 * the core into IntlCore.received(), and the assertions read those two lists.
 */
package com.fenvitix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.fenvitix.ProbeLifeCycleObserver;
import com.fenvitix.SdkProcess;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.push.LocalNotificationManager;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class INTLSDKTest {
  @Before
  public void setUp() throws Exception {
    SdkProcess.reset();
  }

  /**
   * Each call passes a one-entry map, yet configConversions reads four keys set by separate calls,
   * so setConfig adds entries rather than replacing the whole config.
   */
  private static void config(String key, String value) {
    HashMap<String, String> map = new HashMap<>();
    map.put(key, value);
    INTLConfig.setConfig(map);
  }

  /**
   * setup() drives create, start and resume; the "k" extra is why the first recorded event reads
   * "onCreate v".
   */
  private static ActivityController<GameActivity> startGame() {
    return Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("k", "v")).setup();
  }

  @Test
  public void gameStartsTheSdkWithTheObserversThatTheConfigNames() {
    // Each name expands to com.fenvitix.<Name>LifeCycleObserver: Probe exists and is hooked, while
    // Missing has no class, so it is logged under tag INTL and skipped without stopping the start.
    config("LIFECYCLE", "Probe,Missing");
    ActivityController<GameActivity> game = startGame();
    assertEquals(List.of("onCreate v", "onStart", "onResume"), ProbeLifeCycleObserver.events);
    assertTrue(ShadowLog.getLogsForTag("INTL").stream().anyMatch(
        l -> l.msg.equals("'com.fenvitix.MissingLifeCycleObserver' hook lifecycle error, make sure there is such class !!!")));
    NotificationManager nm = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
    // With no notification setting given, starting the game creates the local-notification
    // channel, and the started activity becomes the one INTLSDK returns.
    assertNotNull(nm.getNotificationChannel(LocalNotificationManager.CHANNEL_ID));
    assertEquals(game.get(), INTLSDK.getActivity());

    // The game's own events reach every observer.
    GameActivity activity = game.get();
    // Result, permission and new-intent calls are forwarded to observers too; RESULT_OK appears as
    // -1 in the recorded text.
    shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
    activity.onRequestPermissionsResult(4, new String[] {"android.permission.CAMERA"},
                                        new int[] {PackageManager.PERMISSION_GRANTED});
    game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")));
    game.pause().stop().destroy();
    // Idles the main looper before the final check so any work posted during teardown has run.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(List.of("onCreate v", "onStart", "onResume", "onActivityResult 3 -1",
        "onRequestPermissionsResult 4 android.permission.CAMERA", "onNewIntent game://open", "onPause",
        "onStop", "onDestroy"), ProbeLifeCycleObserver.events);
  }

  @Test
  public void eventsBeforeStartAndLocalNotificationsWhenOffDoNothing() {
    // None of these forwarded calls may throw while no activity has started the SDK.
    INTLSDK.onActivityResult(1, 2, null);
    INTLSDK.onNewIntent(new Intent());
    INTLSDK.onRequestPermissionsResult(1, new String[] {"p"}, new int[] {0});
    config("ANDROID_LOCAL_NOTIFICATION_ENABLE", "0");
    config("LIFECYCLE", "Probe");
    GameActivity activity = startGame().get();
    // The observer still runs with local notifications switched off, but no channel is created.
    assertEquals("onCreate v", ProbeLifeCycleObserver.events.get(0));
    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNull(nm.getNotificationChannel(LocalNotificationManager.CHANNEL_ID));
  }

  @Test
  public void configConversions() {
    config("NUMBER", "42");
    config("TEXT", "abc");
    config("TRUE_WORD", "true");
    config("ONE", "1");
    assertEquals(42, INTLConfig.getConfig("NUMBER", 7));
    assertEquals(42L, INTLConfig.getConfig("NUMBER", 7L));
    // A value that cannot be parsed gives -1, not the default: "abc" read as int or long yields
    // -1, while an absent key yields the default 7.
    assertEquals(-1, INTLConfig.getConfig("TEXT", 7));
    assertEquals(-1L, INTLConfig.getConfig("TEXT", 7L));
    assertEquals(7, INTLConfig.getConfig("ABSENT", 7));
    assertTrue(INTLConfig.getConfig("ONE", false));
    // "1" reads as true, while the word "true" reads as false.
    assertTrue(!INTLConfig.getConfig("TRUE_WORD", false));
    assertTrue(INTLConfig.getConfig("ABSENT", true));
    assertEquals("abc", INTLConfig.getString("TEXT", "d"));
    assertEquals("d", INTLConfig.getConfig("ABSENT", "d"));
    // This key is never set in the test, yet it reads "1" rather than the passed default "0".
    assertEquals("1", INTLConfig.getConfig("LIFECYCLE_SCHEME_ENABEL", "0"));
  }

  @Test
  public void tools() {
    // Before the game starts the SDK there is no activity, and the default channel is given.
    assertEquals("00000000", INTLTools.getConfigChannelID("seq"));
    GameActivity activity = startGame().get();
    assertTrue(INTLTools.isAppInstalled(activity, activity.getPackageName()));
    assertTrue(!INTLTools.isAppInstalled(activity, "com.example.absent"));
    // A null context gives false instead of throwing.
    assertTrue(!INTLTools.isAppInstalled(null, activity.getPackageName()));
    INTLTools.openDeepLink("game://event/7");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("game://event/7", view.getDataString());
    // The app under test carries no channel.
    assertEquals("00000000", INTLTools.getConfigChannelID("seq"));
  }

  @Test
  public void pluginsHandResultsToTheCoreThroughIT() throws Exception {
    android.os.Bundle bundle = new android.os.Bundle();
    bundle.putString("from", "push");
    bundle.putInt("type", 3);
    org.json.JSONObject json = new org.json.JSONObject(com.fenvitix.tools.IT.bundleToJson(bundle));
    assertEquals("push", json.getString("from"));
    assertEquals(3, json.getInt("type"));
    // Every call yields a new id, so two calls never compare equal here.
    assertTrue(!com.fenvitix.tools.IT.createSequenceId().equals(com.fenvitix.tools.IT.createSequenceId()));
    config("DEBUG_SWITCH", "1");
    assertTrue(com.fenvitix.tools.IT.getDebugMode("DEBUG_SWITCH", false));
    // The core's record line holds the method id, the result's text and the sequence id together.
    com.fenvitix.tools.IT.onPluginRetCallback(201, new INTLResult(201, 0), "seq-1");
    assertTrue(intlcore.IntlCore.received().stream().anyMatch(
        r -> r.startsWith("callback 201: INTLResult{method_id_=201, ret_code_=0") && r.endsWith("seq=seq-1")));
  }
}
