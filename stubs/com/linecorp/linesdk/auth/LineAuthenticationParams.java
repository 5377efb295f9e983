// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {
  final List<Scope> scopes;

  LineAuthenticationParams(List<Scope> scopes) { this.scopes = scopes; }

  public static class Builder {
    private List<Scope> scopes = new ArrayList<>();

    public Builder scopes(List<Scope> scopes) {
      this.scopes = scopes;
      return this;
    }

    public LineAuthenticationParams build() { return new LineAuthenticationParams(scopes); }
  }
}
