// Stand-in for the game engine's native side (the engine is not rebuilt): the Robolectric shadows
// in this package receive the Java code's native callbacks here. Each call is logged under the tag
// "EngineNative" and kept, in order, for a run to read back.
package com.epicgames.ue4;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineNatives {
  private static final List<String> calls = new ArrayList<>();

  private EngineNatives() {}

  /** Records one native call as "name(arg, arg, ...)". */
  public static synchronized void record(String name, Object... args) {
    String call = name + "(" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
    Log.i("EngineNative", call);
    calls.add(call);
  }

  public static synchronized List<String> calls() {
    return new ArrayList<>(calls);
  }

  public static synchronized void clear() {
    calls.clear();
  }
}
