// Stand-in for the VK API SDK: an API error.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
  public VKApiException(String message) { super(message); }
}
