// Stand-in for the SDK's native core (libINTLCore), which can't be had: the Robolectric shadows in
// this package serve the Java code's natives. It reads the configuration from the app's
// assets/INTLConfig.ini (key = value lines), logs each thing handed to it under the tag "INTLCore"
// and keeps them, in order, for a run to read back.
package intlcore;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

public final class IntlCore {
  private static final List<String> received = new ArrayList<>();
  private static Map<String, String> config;

  private IntlCore() {}

  /** Records one call as "name: details". */
  public static synchronized void record(String name, Object details) {
    String line = name + ": " + details;
    Log.i("INTLCore", line);
    received.add(line);
  }

  public static synchronized List<String> received() {
    return new ArrayList<>(received);
  }

  public static synchronized void reset() {
    received.clear();
    config = null;
    ShadowINTLAuth.authResult = null;
  }

  /** The configuration, read from assets/INTLConfig.ini on first use. */
  public static synchronized Map<String, String> config() {
    if (config == null) {
      config = new HashMap<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          RuntimeEnvironment.getApplication().getAssets().open("INTLConfig.ini"), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          line = line.trim();
          int eq = line.indexOf('=');
          if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || eq < 0) continue;
          config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      } catch (IOException e) {
        Log.e("INTLCore", "no INTLConfig.ini", e);
      }
    }
    return config;
  }
}
