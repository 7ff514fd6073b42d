/*
 * An empty activity that adds nothing to the base Activity's behaviour.
 */
package com.pelnelio.oohaction;

import android.app.Activity;

public class pagefourActivity extends Activity {
}
