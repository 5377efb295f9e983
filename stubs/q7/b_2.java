// Stand-in for the VK SDK (a sign-in service), under the names this project calls: the login
// callback. onLoginFailed gets 1 when the user cancelled.
package q7;

public interface b_2 {
  void onLogin(a_2 token);
  void onLoginFailed(int reason);
}
