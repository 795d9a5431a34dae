// Stand-in for the sign-in/share service library's share screen: a plain, empty activity.
package com.weibo.net;

import android.app.Activity;

public class ShareActivity extends Activity {
}
