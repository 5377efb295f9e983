// Stand-in for the Discord native library (Robolectric shadow), as a plain sign-in service: it
// answers the code exchange with an Authorization made from the redirect's code, or an error when
// the redirect has none.
package discordnative;

import android.util.Log;

import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.auth.Authorization;
import com.caldavio.connect.jni.CodeExchange;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CodeExchange.class)
public class ShadowCodeExchange {
  @Implementation
  protected static void exchange(long clientId, String redirectUri, String[] scopes, String code,
                                 DiscordLoginSession.ClientExchange.ExchangeCallback callback) {
    if (code == null || code.isEmpty()) {
      Log.i("DiscordNative", "exchange without code");
      callback.onError(400, "invalid_request: no code");
      return;
    }
    String token = UUID.nameUUIDFromBytes((clientId + ":" + code).getBytes(StandardCharsets.UTF_8)).toString();
    Log.i("DiscordNative", "exchange code " + code + " for " + token);
    callback.onTokenGrant(new Authorization(token, String.join(" ", scopes), "Bearer", 604800, "refresh-" + token));
  }
}
