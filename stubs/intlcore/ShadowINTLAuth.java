// Stand-in for the SDK's native core: the login result that it makes from a plug-in's result.
package intlcore;

import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(INTLAuth.class)
public class ShadowINTLAuth {
  static INTLAuthResult authResult;

  @Implementation
  protected static INTLAuthResult getAuthResult() {
    return authResult;
  }
}
