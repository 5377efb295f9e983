// Stand-in for the Discord native library (Robolectric shadow): routes an SDK deep link such as
// <scheme>://join?secret=... to its Action, or throws the errors that the native router throws.
package discordnative;

import android.net.Uri;

import com.caldavio.connect.errors.NativeError;
import com.caldavio.connect.jni.Router;
import com.caldavio.connect.schema.Action;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Router.class)
public class ShadowRouter {
  @Implementation
  protected static Action route(String rawActionUrl) {
    Uri uri = Uri.parse(rawActionUrl);
    if (uri.getScheme() == null || !uri.isHierarchical() || uri.getHost() == null) {
      throw new NativeError.InvalidActionUrl("not an action url: " + rawActionUrl);
    }
    String secret = uri.getQueryParameter("secret");
    if (!"join".equals(uri.getHost()) || secret == null) {
      throw new NativeError.UnsupportedAction("unsupported action: " + uri.getHost());
    }
    return new Action.Join(secret);
  }
}
