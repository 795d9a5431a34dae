// Stand-in for the camera QR-code scanner screen: a plain, empty activity.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
