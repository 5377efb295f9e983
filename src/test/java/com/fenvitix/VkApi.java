/*
 * Answers VK API calls on one MockWebServer that get starts once, then redirects each new
 * VK.apiManager to through an OkHttp interceptor. Photo posting takes three requests:
 * photos.getWallUploadServer gives an /upload/ address, the upload stores the body's SHA-1 under a
 * photo name, and photos.saveWallPhoto accepts only that name with its hash. dispatch and the
 * reset in get hold the same lock.
 */
package com.fenvitix;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VK API on 127.0.0.1, kept in memory: it hands out upload addresses, keeps uploaded photos
 * with their hashes, records wall posts and answers friends.get from {@link #friends}. The VK
 * SDK's client is pointed at it in place of its API host.
 */
public class VkApi extends Dispatcher {
  private static VkApi instance;
  /**
   * The manager that already has the interceptor; a different VK.apiManager gets its own, and the
   * same one is never given a second.
   */
  private static VKApiManager redirected;
  private final MockWebServer server = new MockWebServer();
  public final List<String> posts = new ArrayList<>();
  public JSONArray friends;
  private final Map<String, String> hashes = new HashMap<>();

  /** The running API, emptied; call it once the SDK is initialized. */
  public static synchronized VkApi get() throws Exception {
    if (instance == null) {
      instance = new VkApi();
      instance.server.setDispatcher(instance);
      // Port 0 lets the system pick a free port.
      instance.server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }
    if (redirected != VK.apiManager) {
      redirected = VK.apiManager;
      HttpUrl api = instance.server.url("/");
      // The host is read once here and captured by the interceptor.
      String apiHost = redirected.getConfig().getHttpApiHost().getValue();
      redirected.getConfig().getOkHttpProvider().updateClient(builder -> builder.addInterceptor(chain -> {
        HttpUrl url = chain.request().url();
        // Requests to any other host pass through untouched.
        if (!url.host().equals(apiHost)) return chain.proceed(chain.request());
        // Keeps path and query and swaps scheme, host and port for the local server's.
        return chain.proceed(chain.request().newBuilder()
            .url(url.newBuilder().scheme("http").host(api.host()).port(api.port()).build()).build());
      }));
    }
    // Cleared under the instance lock that the synchronized dispatch also holds, so a reset never
    // runs in the middle of a request.
    synchronized (instance) {
      instance.posts.clear();
      instance.hashes.clear();
      instance.friends = null;
    }
    return instance;
  }

  @Override
  public synchronized MockResponse dispatch(RecordedRequest request) {
    try {
      String path = request.getPath();
      // Upload bodies are raw bytes and are not parsed as a form.
      if (path.startsWith("/upload/")) return new MockResponse().setBody(upload(request.getBody().readByteArray()).toString());
      Map<String, String> params = new HashMap<>();
      // The form-encoded body is decoded by placing it as the query of a dummy URL, so HttpUrl
      // undoes the percent-encoding.
      HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
      for (String name : form.queryParameterNames()) params.put(name, form.queryParameter(name));
      // "/method/wall.post" gives the method name "wall.post".
      return new MockResponse().setBody(answer(path.substring("/method/".length()), params).toString());
    } catch (Exception e) {
      // Any failure, such as a non-numeric offset making parseInt throw, becomes a 500 carrying
      // the exception text.
      return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
    }
  }

  private JSONObject answer(String method, Map<String, String> params) throws JSONException {
    switch (method) {
      case "photos.getWallUploadServer":
        return new JSONObject().put("response", new JSONObject()
            .put("upload_url", server.url("/upload/" + hashes.size()).toString()).put("album_id", -14).put("user_id", VK.getUserId()));
      case "photos.saveWallPhoto": {
        String hash = hashes.get(params.get("photo"));
        // An unknown photo name or a wrong hash answers error 100.
        if (hash == null || !hash.equals(params.get("hash"))) return error(100, "photo not uploaded");
        return new JSONObject().put("response", new JSONArray().put(new JSONObject()
            .put("id", hashes.size()).put("album_id", -14).put("owner_id", VK.getUserId())));
      }
      case "wall.post":
        posts.add(params.get("message") + " | " + params.get("attachments"));
        return new JSONObject().put("response", new JSONObject().put("post_id", posts.size()));
      case "friends.get": {
        if (friends == null) return error(15, "no friends data");
        // With 5 friends, offset 2 and count 2 return items 2 and 3 with count 5; an offset past
        // the end returns no items.
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", String.valueOf(friends.length())));
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(friends.length(), offset + count); i++) items.put(friends.get(i));
        return new JSONObject().put("response", new JSONObject().put("count", friends.length()).put("items", items));
      }
      default:
        return error(3, "unknown method " + method);
    }
  }

  private JSONObject upload(byte[] body) throws Exception {
    StringBuilder hash = new StringBuilder();
    // Lowercase hex, two digits per byte, 40 characters.
    for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hash.append(String.format("%02x", b));
    // Names run photo0, photo1 and so on, taken from the size before this photo is stored.
    String photo = "photo" + hashes.size();
    hashes.put(photo, hash.toString());
    return new JSONObject().put("server", 1).put("photo", photo).put("hash", hash);
  }

  private static JSONObject error(int code, String message) throws JSONException {
    return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
  }
}
