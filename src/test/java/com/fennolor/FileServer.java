/*
 * Serves byte arrays from memory over HTTP on the loopback address for tests, using a
 * MockWebServer on a free port that hands every request to dispatch. dispatch looks the request
 * path up in files and appends "path Range" to ranges. It then answers with the whole array, or
 * with a 206 slice when a Range header is sent and the path is not in whole. Tests put data (often
 * from data(size, seed)) into files and may list the path in slow or whole before fetching
 * url(path).
 */
package com.fennolor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Serves files from memory on 127.0.0.1, honouring Range requests; slow paths throttle. */
public class FileServer extends Dispatcher {
  public final MockWebServer server = new MockWebServer();
  public final Map<String, byte[]> files = new ConcurrentHashMap<>();
  /**
   * One entry per request for a known path, such as "/a bytes=0-" or "/a null" when no Range
   * header came. Requests for unknown paths add nothing.
   */
  public final List<String> ranges = new CopyOnWriteArrayList<>();
  /** Paths served at 64 KiB per 50 ms, so that a test can act during the transfer. */
  public final List<String> slow = new CopyOnWriteArrayList<>();
  /** Paths served whole with 200, as by a server that ignores Range. */
  public final List<String> whole = new CopyOnWriteArrayList<>();

  public FileServer() throws Exception {
    // The dispatcher is set before start, so the first request already reaches dispatch.
    server.setDispatcher(this);
    // Port 0 lets the system pick any free port, which url then reports.
    server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
  }

  public String url(String path) {
    return server.url(path).toString();
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    String path = request.getPath();
    byte[] data = files.get(path);
    // An unknown path gets 500 rather than 404, and it is not logged in ranges.
    if (data == null) return new MockResponse().setResponseCode(500);
    String range = request.getHeader("Range");
    ranges.add(path + " " + range);
    MockResponse response = new MockResponse();
    int start = 0;
    int end = data.length - 1;
    if (range != null && !whole.contains(path)) {
      // The limit -1 keeps a trailing empty field, so "bytes=100-" gives ["100", ""] and bounds[1]
      // always exists.
      String[] bounds = range.substring("bytes=".length()).split("-", -1);
      start = Integer.parseInt(bounds[0]);
      // An open end keeps the last byte, and a too-large end is clamped: "bytes=100-199" on 150
      // bytes gives end 149.
      if (!bounds[1].isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1]));
      // A start past the last byte gets 416 with no body, for example "bytes=150-" on 150 bytes.
      if (start >= data.length) return response.setResponseCode(416);
      response.setResponseCode(206)
          .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
    }
    // The slice is inclusive at both ends: 1000 bytes with "bytes=200-" sends 800 bytes, 200 to
    // 999.
    response.setBody(new Buffer().write(data, start, end - start + 1));
    if (slow.contains(path)) response.throttleBody(64 * 1024, 50, TimeUnit.MILLISECONDS);
    return response;
  }

  public static byte[] data(int size, int seed) {
    byte[] data = new byte[size];
    // The same size and seed always give the same bytes, so a test can compare what it downloaded
    // with a second call.
    new java.util.Random(seed).nextBytes(data);
    return data;
  }
}
