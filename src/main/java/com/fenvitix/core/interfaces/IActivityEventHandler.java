package com.fenvitix.core.interfaces;

import android.content.Intent;

/**
 * Waits for the game activity's result of a login screen, or its end.
 */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
