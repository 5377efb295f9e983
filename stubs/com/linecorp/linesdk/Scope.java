// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public class Scope {
  public static final Scope PROFILE = new Scope("profile");
  public static final Scope OPENID_CONNECT = new Scope("openid");
  public static final Scope EMAIL = new Scope("email");
  private final String code;

  private Scope(String code) { this.code = code; }

  public String getCode() { return code; }

  /** Scopes by code; an unknown code is refused. */
  public static List<Scope> convertToScopeList(List<String> codes) {
    List<Scope> scopes = new ArrayList<>();
    for (String code : codes) {
      Scope scope = null;
      for (Scope known : new Scope[] {PROFILE, OPENID_CONNECT, EMAIL}) {
        if (known.code.equals(code.trim())) scope = known;
      }
      if (scope == null) throw new IllegalArgumentException("unknown scope " + code);
      scopes.add(scope);
    }
    return scopes;
  }
}
