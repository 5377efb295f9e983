// Stand-in for the VK API SDK, under the names this project calls: a file upload to an upload
// address; a_2 builds it (i url, a file part, h timeout, g retries, b build).
package p7;

import android.net.Uri;

public class m_2 {
  final String url;
  final Uri file;

  m_2(String url, Uri file) {
    this.url = url;
    this.file = file;
  }

  public static class a_2 {
    private String url;
    private Uri file;

    public a_2 i(String url) {
      this.url = url;
      return this;
    }

    public a_2 a(String name, Uri file, String fileName) {
      this.file = file;
      return this;
    }

    public a_2 h(long timeoutMs) { return this; }

    public a_2 g(int retries) { return this; }

    public m_2 b() { return new m_2(url, file); }
  }
}
