// Stand-in for Facebook's login SDK (a sign-in service): only the members this project calls.
package com.facebook;

public interface FacebookCallback<T> {
  void onSuccess(T result);
  void onCancel();
  void onError(FacebookException error);
}
