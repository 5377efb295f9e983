// Stand-in for the VK API SDK, under the names this project calls: reads an answer's text.
package p7;

public interface j_2<T> {
  T parse(String responseText);
}
