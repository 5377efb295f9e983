package p7;

import java.util.List;

/** What the VK API stand-in recorded. */
public final class h_2Access {
  private h_2Access() {}

  public static List<String> posts() {
    return h_2.instance.posts;
  }
}
