// Stand-in for the VK SDK (a sign-in service), under the names this project calls: i() sets it
// up, k() starts the login screen for a result (action "com.vk.stub.LOGIN"), m() reads that
// screen's result intent (access_token and user_id, an error, or RESULT_CANCELED), l() logs out,
// j() tells whether someone is logged in, g() their user id, a() runs an API command off the main
// thread against the API stand-in (h_2) and answers on the main thread.
package p7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import q7.a_2;
import q7.b_2;
import q7.f_2;

public class d_2 {
  public static final int REQUEST_CODE = 282;
  static Context context;
  static a_2 token;

  public static void i(Context appContext) { context = appContext; }

  public static String e() { return "stand-in"; }

  public static void k(Activity activity, Collection<f_2> scopes) {
    ArrayList<String> names = new ArrayList<>();
    for (f_2 scope : scopes) names.add(scope.name());
    activity.startActivityForResult(new Intent("com.vk.stub.LOGIN").putStringArrayListExtra("scopes", names), REQUEST_CODE);
  }

  public static boolean m(int requestCode, int resultCode, Intent data, b_2 callback) {
    if (requestCode != REQUEST_CODE) return false;
    if (resultCode != Activity.RESULT_OK || data == null) {
      callback.onLoginFailed(1);
    } else if (data.hasExtra("error")) {
      callback.onLoginFailed(data.getIntExtra("error", 2));
    } else {
      token = new a_2(data.getStringExtra("access_token"), data.getIntExtra("user_id", 0));
      callback.onLogin(token);
    }
    return true;
  }

  public static boolean j() { return token != null; }

  public static int g() { return token == null ? 0 : token.userId(); }

  public static <T> void a(final com.vk.api.sdk.internal.a_2<T> command, final e_2<T> callback) {
    final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
    new Thread(() -> {
      try {
        T result = command.execute(h_2.instance);
        main.post(() -> callback.success(result));
      } catch (Exception e) {
        main.post(() -> callback.fail(e));
      }
    }, "vk-api").start();
  }

  public static void l() {
    token = null;
    Log.i("VKSDK", "logout");
  }
}
