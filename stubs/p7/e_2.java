// Stand-in for the VK API SDK, under the names this project calls: a command's callback.
package p7;

public interface e_2<T> {
  void success(T result);
  void fail(Exception error);
}
