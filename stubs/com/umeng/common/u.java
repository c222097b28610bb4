package com.umeng.common;

import android.app.Activity;

/**
 * Stand-in for the more-games screen: a plain activity.
 */
public class u extends Activity {
}
