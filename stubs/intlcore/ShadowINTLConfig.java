// Stand-in for the SDK's native core: INTLConfig's natives, served from assets/INTLConfig.ini.
package intlcore;

import com.fenvitix.api.config.INTLConfig;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(INTLConfig.class)
public class ShadowINTLConfig {
  @Implementation
  protected static String getConfig(String key, String defValue, String projectId) {
    String value = IntlCore.config().get(key);
    return value == null ? defValue : value;
  }

  @Implementation
  protected static String getString(String key, String defValue, String projectId) {
    return getConfig(key, defValue, projectId);
  }

  @Implementation
  protected static boolean getBool(String key, boolean defValue, String projectId) {
    String value = IntlCore.config().get(key);
    return value == null ? defValue : "1".equals(value) || "true".equalsIgnoreCase(value);
  }

  @Implementation
  protected static boolean setConfig(HashMap<String, String> config, String projectId) {
    IntlCore.config().putAll(config);
    IntlCore.record("setConfig", config);
    return true;
  }
}
