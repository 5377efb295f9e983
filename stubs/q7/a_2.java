// Stand-in for the VK SDK (a sign-in service), under the names this project calls: an access
// token; b() is the token.
package q7;

public class a_2 {
  private final String token;
  private final int userId;

  public a_2(String token, int userId) {
    this.token = token;
    this.userId = userId;
  }

  public String b() { return token; }

  public int userId() { return userId; }
}
