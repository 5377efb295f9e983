// Stand-in for the SDK's native core: it is present, so the core counts as loaded.
package intlcore;

import com.fenvitix.foundation.NDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NDKHelper.class)
public class ShadowNDKHelper {
  @Implementation
  protected static boolean isCoreLoaded() {
    return true;
  }
}
