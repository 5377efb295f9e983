// Stand-in for the VK API SDK, under the names this project calls: a request for one API method
// with parameters, whose JSON answer parse() reads.
package com.vk.api.sdk.requests;

import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.a_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import p7.h_2;
import p7.o_2;

public abstract class b_2<T> extends a_2<T> {
  private final String method;
  private final Map<String, Object> params = new LinkedHashMap<>();

  public b_2(String method) { this.method = method; }

  public void addParam(String name, Object value) { params.put(name, value); }

  public abstract T parse(JSONObject response) throws Exception;

  @Override
  protected T onExecute(h_2 manager) throws VKApiException, IOException, InterruptedException {
    o_2.a_2 call = new o_2.a_2().i(method).j(manager.f().o());
    for (Map.Entry<String, Object> param : params.entrySet()) call.a(param.getKey(), param.getValue());
    return manager.d(call.c(), text -> {
      try {
        return parse(new JSONObject(text));
      } catch (Exception e) {
        throw new IllegalStateException("cannot parse " + method + ": " + e.getMessage(), e);
      }
    });
  }
}
