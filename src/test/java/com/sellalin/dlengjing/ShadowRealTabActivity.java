/*
 * Replaces Robolectric's TabActivity shadow so that the tab host, tab widget and current activity
 * come from the real TabActivity and ActivityGroup code. Each override goes through a reflector
 * whose @Direct methods call the framework's own method on the real object, skipping the shadow.
 * The nested RealTabHost and RealTabSpec shadows declare no @Implementation methods, so the
 * framework's own TabHost and TabSpec code runs unchanged.
 */
package com.sellalin.dlengjing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity shadow hands out a detached TabHost and its own current activity;
 * this one lets TabActivity use the TabHost of its layout and its LocalActivityManager, as a device does.
 * Its nested shadows put the real TabHost and TabSpec back in place of Robolectric's bookkeeping ones.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowTabActivity {
	@RealObject
	private TabActivity realTabActivity;

	@Override
	@Implementation
	protected TabHost getTabHost() {
		// The @Direct call returns the TabHost the real TabActivity found in its content view, not
		// a shadow-made one.
		return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
	}

	@Override
	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(TabActivityReflector.class, realTabActivity).getTabWidget();
	}

	@Override
	@Implementation
	protected Activity getCurrentActivity() {
		// The current activity comes from ActivityGroup's LocalActivityManager, so it is whichever
		// activity the selected tab really started.
		return reflector(ActivityGroupReflector.class, realTabActivity).getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(ActivityGroup.class)
	interface ActivityGroupReflector {
		@Direct
		Activity getCurrentActivity();
	}

	/** The real TabHost: tabs start their intents' activities. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The real TabSpec. */
	@Implements(TabSpec.class)
	public static class RealTabSpec {
	}
}
