/*
 * An Activity subclass with no members, adding nothing to the platform Activity.
 */
package com.zenvenor.thirteen.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
