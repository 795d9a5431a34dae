/*
 * Tests the login and register popups and the weibo sign-in web page. The popup test clicks fields
 * and popup buttons and tracks the latest PopupWindow, checking which one is showing after each
 * swap. The browser tests play a page load by hand: they call the WebViewClient's onPageFinished,
 * check that the activity asked the page for its HTML, then invoke the registered "Methods"
 * interface's getHTML with chosen markup. What happens next depends on the page URL and on the
 * "login_with_pic_to_share" flag.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalin.dlengjing.utils.BrowserActivity;
import com.weibo.net.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** J27 login and register popups (LiuYanActivity) and J29 the weibo sign-in page (BrowserActivity). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String START = "http://app.museum.example/oauth/authorize";
	private static final String DONE = "http://app.museum.example/oauth/done";
	/**
	 * The link's oauth_verifier, 482913, is the value the sharing test expects to see passed on.
	 */
	private static final String CALLBACK = "<a href=\"weiboandroidsdk://TimeLineActivity?oauth_token=t0k&oauth_verifier=482913\">go</a>";

	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	private static void click(PopupWindow w, int id) {
		w.getContentView().findViewById(id).performClick();
	}

	@Test
	public void j27FieldsOpenLoginWhichSwapsWithRegister() {
		Activity a = Robolectric.buildActivity(LiuYanActivity.class).setup().get();
		assertEquals("Register", ((TextView) a.findViewById(R.id.zhuceText)).getText().toString());

		a.findViewById(R.id.userNameEdit).performClick();
		PopupWindow login = popup();
		assertTrue(login.isShowing());
		assertNotNull(login.getContentView().findViewById(R.id.regaccunt_btn1));
		click(login, R.id.img_close);
		assertFalse(login.isShowing());

		a.findViewById(R.id.passwordEdit).performClick();
		login = popup();
		assertTrue(login.isShowing());
		click(login, R.id.zhuceText);
		PopupWindow register = popup();
		assertFalse(login.isShowing());
		assertTrue(register.isShowing());
		assertEquals("Terms of use", ((TextView) register.getContentView().findViewById(R.id.zhuceXieYi)).getText().toString());

		click(register, R.id.dengluText);
		PopupWindow back = popup();
		assertFalse(register.isShowing());
		// Going back from register builds a new login popup rather than reshowing the old one.
		assertNotSame(register, back);
		assertTrue(back.isShowing());
		assertNotNull(back.getContentView().findViewById(R.id.zhuceText));
		click(back, R.id.img_close);
		assertFalse(back.isShowing());

		a.findViewById(R.id.zhuceText).performClick();
		register = popup();
		assertTrue(register.isShowing());
		click(register, R.id.img_close);
		assertFalse(register.isShowing());
	}

	private BrowserActivity open(boolean share) {
		Intent i = new Intent(app, BrowserActivity.class).putExtra("url", START)
				.putExtra("login_with_pic_to_share", share);
		return Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
	}

	/** What the host does when a page has loaded: the client hears of it, then the page's script runs. */
	private static void pageLoaded(BrowserActivity a, String url, String html) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Finishing a page must make the activity load a javascript: URL that calls
		// Methods.getHTML; the test then makes that call itself.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.Methods.getHTML("));
		Object methods = shadowOf(web).getJavascriptInterface("Methods");
		Method m = methods.getClass().getMethod("getHTML", String.class);
		// from API 17 on a page may only call methods marked for it
		assertNotNull(m.getAnnotation(JavascriptInterface.class));
		// Setting it accessible lets the method be invoked even when the interface's class is not
		// public.
		m.setAccessible(true);
		m.invoke(methods, "<head></head><body>" + html + "</body>");
	}

	@Test
	public void j29VerifierPageSignsInAndFinishes() throws Exception {
		BrowserActivity a = open(false);
		assertEquals(START, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// the first page carrying a verifier is not taken
		pageLoaded(a, START, CALLBACK);
		TestSupport.waitFor(() -> true);
		assertFalse(a.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// The same link on DONE signs in, shows the success toast and finishes without starting
		// another screen.
		pageLoaded(a, DONE, CALLBACK);
		TestSupport.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.loginweibosuccess), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void j29SharingGoesOnToShareWithTheVerifier() throws Exception {
		BrowserActivity a = open(true);
		// A page without a verifier link leaves the activity open; only the link below moves on to
		// ShareActivity.
		pageLoaded(a, DONE, "<p>Please wait</p>");
		assertFalse(a.isFinishing());
		pageLoaded(a, DONE, CALLBACK);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("482913", next.getStringExtra("oauth_verifier"));
		assertTrue(a.isFinishing());
	}
}
