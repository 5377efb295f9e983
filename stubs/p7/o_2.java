// Stand-in for the VK API SDK, under the names this project calls: an API method call; a_2 builds
// it (i method, j version, a parameter, c build).
package p7;

import java.util.LinkedHashMap;
import java.util.Map;

public class o_2 {
  final String method;
  final Map<String, Object> params;

  o_2(String method, Map<String, Object> params) {
    this.method = method;
    this.params = params;
  }

  public static class a_2 {
    private String method;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public a_2 i(String method) {
      this.method = method;
      return this;
    }

    public a_2 j(String version) {
      params.put("v", version);
      return this;
    }

    public a_2 a(String name, Object value) {
      params.put(name, value);
      return this;
    }

    public o_2 c() { return new o_2(method, params); }
  }
}
