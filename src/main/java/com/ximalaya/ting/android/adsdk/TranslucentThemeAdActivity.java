package com.ximalaya.ting.android.adsdk;

/**
 * The shell activity with a translucent theme (IActivity.TRANSLUCENT_AD_ACTIVITY_NAME); it runs
 * its delegate as ADActivity does.
 */
public class TranslucentThemeAdActivity extends ADActivity {
}
