// Stand-in for the AIHelp SDK (a customer-service service): init answers through the
// initialized callback on the main thread; it logs (tag "AIHelp") and keeps what it is given.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

public class AIHelpSupport {
  public static final List<String> received = new ArrayList<>();
  private static OnAIHelpInitializedCallback initialized;

  private static void record(String line) {
    Log.i("AIHelp", line);
    received.add(line);
  }

  /**
   * Ignores the flag, where the AIHelp SDK switches its logging.
   */
  public static void enableLogging(boolean enable) {}

  public static void init(Context context, String appKey, String domain, String appId, String language) {
    record("init " + appKey + " " + domain + " " + language);
    new Handler(Looper.getMainLooper()).post(() -> {
      if (initialized != null) initialized.onAIHelpInitialized();
    });
  }

  public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) { initialized = callback; }
  /**
   * Drops the callback, so it never fires; the AIHelp SDK keeps it.
   */
  public static void setOnSpecificUrlClickedCallback(OnSpecificUrlClickedCallback callback) {}
  public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {}
  public static void updateSDKLanguage(String language) { record("language " + language); }
  public static void updateUserInfo(UserConfig config) { record("user " + config); }
  public static void showAllFAQSections(FaqConfig config) { record("showAllFAQSections"); }
  /**
   * Fixed text, where the AIHelp SDK returns its version.
   */
  public static String getSDKVersion() { return "stand-in"; }
}
