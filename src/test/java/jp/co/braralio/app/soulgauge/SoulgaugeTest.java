/*
 * Checks the launcher activity's startup layout, renderer start, pause, notices, page opening,
 * banner and exit dialog, and provides log and looper helpers that the other tests import. The
 * expected native calls appear as "engine" log lines, so assertions match their text. Messages
 * posted to the handler run only when idle() drains the paused main looper.
 */
package jp.co.braralio.app.soulgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SoulgaugeTest {

	static String engineLog() {
		return log("engine");
	}

	/**
	 * Joins every message under the tag, each followed by a newline, so one substring check can
	 * match consecutive calls. Returns an empty string when nothing was logged.
	 */
	static String log(String tag) {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	static void idle() {
		// On the paused main looper, posted messages stay queued until this runs, so call it after
		// each GameRenderer call that posts a message.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * JUnit creates a new instance for each test, so each test builds its own activity.
	 */
	private final ActivityController<soulgauge> controller = Robolectric.buildActivity(soulgauge.class);

	private ViewGroup content(soulgauge activity) {
		// The content's first child is the FrameLayout built in onCreate, with the GL view at
		// index 0 and the banner at index 1.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsFullScreenWithGameSurfaceBannerAndSavedLogin() {
		// Saved before setup so that onCreate reads it; these literals must match the YConnect
		// preference name and key constants.
		RuntimeEnvironment.getApplication().getSharedPreferences("yconnect", 0).edit()
				.putString("access_token", "saved-token").commit();
		soulgauge activity = controller.setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(content(activity).getChildAt(0) instanceof GLSurfaceView);
		assertEquals(View.VISIBLE, content(activity).getChildAt(1).getVisibility());
		assertEquals("saved-token", soulgauge._loginAuth);
	}

	@Test
	public void rendererInitsEngineAndHoldsQuickFrames() {
		GameRenderer renderer = new GameRenderer(controller.setup().get());
		renderer.onSurfaceCreated(null, null);
		// Expects these three engine calls, in this order, to be the last ones logged.
		assertTrue(engineLog().endsWith("nativeGLInit()\nnativeInitWithMainTenanace(1.0, , 1)\nnativeResume()\n"));
		long start = System.nanoTime();
		renderer.onDrawFrame(null);
		// The first frame must take at least 33,000,000 ns (33 ms), about 1/30 of a second.
		assertTrue(System.nanoTime() - start >= 33_000_000);
	}

	@Test
	public void pauseTellsEngine() {
		controller.setup().pause();
		assertTrue(engineLog().contains("nativePause(1, 0)"));
	}

	@Test
	public void maintenanceNoticeShowsMessageAndOpensNoticeUrl() {
		soulgauge activity = controller.setup().get();
		// The JSON carries one message and two URLs. The message should appear in the dialog, and
		// OnCallYahooADWebView(2) should open the second URL, matching url_str with the message in
		// slot 0.
		GameRenderer.sendMaintenanceResultStr(
				"{\"MSG_CNT\":1,\"MSG\":\"Down for maintenance\",\"NOTICE_URL_CNT\":2,\"URL\":[\"https://a.test/1\",\"https://a.test/2\"]}");
		GameRenderer.OnNoticeRun();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Down for maintenance", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().length() > 0);
		GameRenderer.OnCallYahooADWebView(2);
		idle();
		assertView(activity, "https://a.test/2");
	}

	@Test
	public void webPageAndStorePageOpenInViewer() {
		soulgauge activity = controller.setup().get();
		GameRenderer.OnCallWebPage("https://b.test/page", 0);
		idle();
		assertView(activity, "https://b.test/page");
		GameRenderer.OnApkReinstall();
		idle();
		// The expected id is this app's package name, which is what getPackageName returns under
		// the test.
		assertView(activity, "market://details?id=jp.co.braralio.app.soulgauge");
	}

	private static void assertView(soulgauge activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void bannerCallsSetVisibility() {
		View banner = content(controller.setup().get()).getChildAt(1);
		GameRenderer.OnRemoveBanner();
		// No idle() is needed, because runOnUiThread runs at once on the test's main thread.
		assertEquals(View.GONE, banner.getVisibility());
		GameRenderer.OnShowBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		GameRenderer.OnBannerVisible(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void exitAsksAndOnlyYesFinishes() {
		soulgauge activity = controller.setup().get();
		GameRenderer.OnExitMenu();
		idle();
		// The negative button has no listener, so it only closes the dialog and the activity keeps
		// running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		GameRenderer.OnExitMenu();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
