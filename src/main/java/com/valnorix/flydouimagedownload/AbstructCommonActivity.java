package com.valnorix.flydouimagedownload;

import android.app.Activity;

/**
 * Common base of the screens that load images (jxjyclass); it adds nothing to Activity.
 */
public abstract class AbstructCommonActivity extends Activity {
}
