// Stand-in for the VK API (a small working replacement kept in memory), under the names this
// project calls: it hands out upload addresses, keeps uploaded photos and gives them ids, records
// wall posts, and answers friends.get from the JSON array in the file named by the setting
// (system property) vk.friends.file. It logs (tag "VKApi") what it does.
package p7;

import android.util.Log;

import com.vk.api.sdk.exceptions.VKApiException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class h_2 {
  static final h_2 instance = new h_2();
  public final Map<String, byte[]> photos = new HashMap<>();
  public final List<String> posts = new ArrayList<>();
  private final List<String> uploadUrls = new ArrayList<>();
  private final Map<String, String> hashes = new HashMap<>();
  private int nextId = 1;

  /** The API settings; o() is the API version. */
  public static class Config {
    public String o() { return "5.131"; }
  }

  public Config f() { return new Config(); }

  private static void log(String line) { Log.i("VKApi", line); }

  public synchronized <T> T d(o_2 call, j_2<T> parser) throws VKApiException, IOException, InterruptedException {
    try {
      JSONObject response = answer(call);
      if (response.has("error")) throw new VKApiException(response.getJSONObject("error").optString("error_msg"));
      return parser.parse(response.toString());
    } catch (JSONException e) {
      throw new VKApiException(e.getMessage());
    }
  }

  private JSONObject answer(o_2 call) throws JSONException, IOException {
    int owner = d_2.g();
    log(call.method + " " + call.params);
    switch (call.method) {
      case "photos.getWallUploadServer": {
        String url = "vk-upload://photos/" + uploadUrls.size();
        uploadUrls.add(url);
        return new JSONObject().put("response", new JSONObject().put("upload_url", url).put("album_id", -14).put("user_id", owner));
      }
      case "photos.saveWallPhoto": {
        String photo = String.valueOf(call.params.get("photo"));
        if (!photos.containsKey(photo) || !hashes.get(photo).equals(call.params.get("hash"))) {
          return error(100, "photo not uploaded");
        }
        return new JSONObject().put("response", new JSONArray().put(new JSONObject().put("id", nextId++)
            .put("album_id", -14).put("owner_id", owner)));
      }
      case "wall.post": {
        posts.add(call.params.get("message") + " | " + call.params.get("attachments"));
        return new JSONObject().put("response", new JSONObject().put("post_id", posts.size()));
      }
      case "friends.get":
        return friends(call.params);
      default:
        return error(3, "unknown method " + call.method);
    }
  }

  private static JSONObject error(int code, String message) throws JSONException {
    return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
  }

  private JSONObject friends(Map<String, Object> params) throws JSONException, IOException {
    String file = System.getProperty("vk.friends.file");
    if (file == null) return error(15, "no friends data");
    JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
    int offset = Integer.parseInt(String.valueOf(params.getOrDefault("offset", 0)));
    int count = Integer.parseInt(String.valueOf(params.getOrDefault("count", all.length())));
    JSONArray items = new JSONArray();
    for (int i = offset; i < Math.min(all.length(), offset + count); i++) items.put(all.get(i));
    return new JSONObject().put("response", new JSONObject().put("count", all.length()).put("items", items));
  }

  /** An upload to an address that this API handed out: the photo is kept under a new key. */
  public synchronized <T> T c(m_2 call, Object progress, j_2<T> parser) throws VKApiException, IOException, InterruptedException {
    if (!uploadUrls.contains(call.url)) throw new VKApiException("unknown upload address " + call.url);
    byte[] bytes = Files.readAllBytes(new File(call.file.getPath()).toPath());
    String key = "photo" + photos.size();
    photos.put(key, bytes);
    try {
      StringBuilder hash = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hash.append(String.format("%02x", b));
      hashes.put(key, hash.toString());
      log("upload " + call.url + " " + bytes.length + " bytes as " + key);
      return parser.parse(new JSONObject().put("server", 1).put("photo", key).put("hash", hash).toString());
    } catch (java.security.NoSuchAlgorithmException | JSONException e) {
      throw new VKApiException(e.getMessage());
    }
  }
}
