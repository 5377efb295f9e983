package com.fenvitix.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game activity's lifecycle and events, as LifeCycleManager hands them on.
 */
public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
