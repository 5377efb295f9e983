// Stand-in for the VK API SDK, under the names this project calls: an API command.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;

import p7.h_2;

public abstract class a_2<T> {
  protected abstract T onExecute(h_2 manager) throws VKApiException, IOException, InterruptedException;

  public T execute(h_2 manager) throws VKApiException, IOException, InterruptedException {
    return onExecute(manager);
  }
}
