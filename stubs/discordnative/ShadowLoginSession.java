// Stand-in for the Discord native library (Robolectric shadow): a login session's handle and its
// authorization URL, built from the client id, the redirect and the scopes.
package discordnative;

import android.net.Uri;

import com.caldavio.connect.jni.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoginSession.class)
public class ShadowLoginSession {
  private static final Map<Long, String> queries = new HashMap<>();
  private static long nextHandle = 1;

  @Implementation
  protected static synchronized long newInstance(long clientId, String redirectUri, String[] scopes) {
    long handle = nextHandle++;
    queries.put(handle, new Uri.Builder().appendQueryParameter("client_id", String.valueOf(clientId))
        .appendQueryParameter("redirect_uri", redirectUri).appendQueryParameter("response_type", "code")
        .appendQueryParameter("scope", String.join(" ", scopes)).build().getEncodedQuery());
    return handle;
  }

  @Implementation
  protected synchronized String getAuthorizationQuery(long ptr) {
    return queries.get(ptr);
  }

  @Implementation
  protected synchronized String getAuthorizationUrl(long ptr) {
    return "https://discord.invalid/oauth2/authorize?" + queries.get(ptr);
  }

  @Implementation
  protected synchronized void destroy(long ptr) {
    queries.remove(ptr);
  }
}
