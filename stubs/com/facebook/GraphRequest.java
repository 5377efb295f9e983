// Stand-in for Facebook's graph API: only the members this project calls.
package com.facebook;

public class GraphRequest {
  public interface Callback {
    void onCompleted(GraphResponse response);
  }

  public interface OnProgressCallback extends Callback {
    void onProgress(long current, long max);
  }
}
