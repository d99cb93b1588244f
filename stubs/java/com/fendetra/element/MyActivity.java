package com.fendetra.element;

// Stand-in: the activity whose name MainActivity hands to the ad SDK (a_2.a); the SDK's own
// screen is not part of this project, so this is a plain, empty Activity.

import android.app.Activity;

public class MyActivity extends Activity {
}
