// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
  private final LineApiResponseCode code;
  private final LineCredential credential;

  LineLoginResult(LineApiResponseCode code, LineCredential credential) {
    this.code = code;
    this.credential = credential;
  }

  public LineApiResponseCode getResponseCode() { return code; }

  public LineCredential getLineCredential() { return credential; }
}
