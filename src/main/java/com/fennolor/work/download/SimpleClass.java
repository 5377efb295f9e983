/*
 * Declares an Activity subclass that adds no members or behavior.
 */
package com.fennolor.work.download;

import android.app.Activity;

public class SimpleClass extends Activity {
}
