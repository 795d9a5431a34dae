/*
 * Shadows the sandbox-activity check so that it rejects every intent, which lets tab activities
 * start through the normal path.
 */
package com.sellalin.dlengjing;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Lets TabActivity's LocalActivityManager start the tabs' activities under Robolectric. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// No intent is ever treated as a sandbox-activity intent, whatever its contents.
		return false;
	}
}
