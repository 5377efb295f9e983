// Stand-in for the SDK's native core: what the plug-ins hand to it or ask it through IT.
package intlcore;

import android.content.pm.PackageManager;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.tools.IT;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IT.class)
public class ShadowIT {
  private static final String uuid = UUID.randomUUID().toString();
  private static final String guestId = UUID.randomUUID().toString();

  @Implementation
  protected static void onPluginRetCallback(int callbackType, INTLResult result, String seqId) {
    IntlCore.record("callback " + callbackType, describe(result) + " seq=" + seqId);
    if (callbackType == 106 && result instanceof INTLAuthPluginResult) {
      signIn((INTLAuthPluginResult) result);
    }
  }

  /** The result's public fields, superclass first: Name{field=value, ...}. */
  static String describe(Object result) {
    if (result == null) return "null";
    if (result instanceof String || result instanceof Number) return result.toString();
    java.util.List<Class<?>> classes = new java.util.ArrayList<>();
    for (Class<?> c = result.getClass(); c != Object.class; c = c.getSuperclass()) classes.add(0, c);
    StringBuilder out = new StringBuilder(result.getClass().getSimpleName()).append('{');
    for (Class<?> c : classes) {
      for (java.lang.reflect.Field field : c.getDeclaredFields()) {
        if (!java.lang.reflect.Modifier.isPublic(field.getModifiers())
            || java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("__")) continue;
        try {
          if (out.charAt(out.length() - 1) != '{') out.append(", ");
          Object value = field.get(result);
          if (value instanceof java.util.List) {
            java.util.List<String> items = new java.util.ArrayList<>();
            for (Object item : (java.util.List<?>) value) items.add(describe(item));
            value = items;
          }
          out.append(field.getName()).append('=').append(value);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return out.append('}').toString();
  }

  /** As a plain sign-in service would: the channel's login becomes the INTL login result. */
  private static void signIn(INTLAuthPluginResult plugin) {
    String token = plugin.plugin_data_;
    try {
      JSONObject data = new JSONObject(plugin.plugin_data_);
      for (String key : new String[] {"access_token", "oauth_token", "token"}) {
        if (data.has(key)) {
          token = data.getString(key);
          break;
        }
      }
    } catch (JSONException | NullPointerException e) {
      // The whole plugin data stands for the token.
    }
    INTLAuthResult auth = new INTLAuthResult(plugin.method_id_, 0);
    auth.channel_ = plugin.channel_;
    auth.channelid_ = plugin.channelid_;
    auth.channel_info_ = plugin.plugin_data_;
    auth.openid_ = UUID.nameUUIDFromBytes((plugin.channelid_ + ":" + token).getBytes(StandardCharsets.UTF_8))
        .toString();
    auth.token_ = UUID.randomUUID().toString();
    ShadowINTLAuth.authResult = auth;
    IntlCore.record("login", auth.channel_ + " openid=" + auth.openid_);
  }

  @Implementation
  protected static void reportPlugin(String plugin, String pluginVersion, String channel,
                                     String channelVersion, String extra) {
    IntlCore.record("reportPlugin", plugin + " " + pluginVersion + " " + channel + " " + channelVersion);
  }

  @Implementation
  protected static void reportLog(String type, String seqId) {
    IntlCore.record("reportLog", type + " seq=" + seqId);
  }

  @Implementation
  protected static String getRetMsg(int retCode) {
    return retCode == 0 ? "SUCCESS" : "ERROR " + retCode;
  }

  @Implementation
  protected static String getUUId() {
    return uuid;
  }

  @Implementation
  protected static String getGuestId(String seqId) {
    return guestId;
  }

  @Implementation
  protected static boolean isAppInstalledNative(String packageName) {
    try {
      RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
