// Stand-in for the game engine's activity (the engine is not rebuilt): a plain Activity that does
// the engine's Java-side part and no more.
package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class GameActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("GameActivity", "engine activity started");
  }
}
