package com.fenvitix.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game activity's lifecycle and events, as LifeCycleManager hands them on. An observer
 * overrides those it needs.
 */
public interface ILifeCycle {
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
