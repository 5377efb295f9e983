// Stand-in for the SDK's native core: the analytics natives that the plug-ins use.
package intlcore;

import com.fenvitix.api.analytics.INTLAnalytics;

import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(INTLAnalytics.class)
public class ShadowINTLAnalytics {
  /** What a crash report carries from the core: the last things it received. */
  @Implementation
  protected static String attachmentMessageForException() {
    List<String> received = IntlCore.received();
    return String.join("\n", received.subList(Math.max(0, received.size() - 3), received.size()));
  }

  @Implementation
  protected static void reportAFDeepLinkEvent(String event, HashMap<String, String> params, String extraJson) {
    IntlCore.record("reportAFDeepLinkEvent", event + " " + new java.util.TreeMap<>(params));
  }
}
