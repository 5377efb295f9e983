// Stand-in for the SDK's native core: opening a help-centre self-help page.
package intlcore;

import com.fenvitix.api.customer.INTLCustomer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(INTLCustomer.class)
public class ShadowINTLCustomer {
  @Implementation
  protected static void openSelfHelpPage(int helpId) {
    IntlCore.record("openSelfHelpPage", helpId);
  }
}
