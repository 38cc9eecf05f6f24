/*
 * Runs the Yahoo ID implicit login end to end: OnCallYahooID starts the login activity for a
 * result, and its WebView's request carries a state and a nonce. Tests feed a callback fragment to
 * the WebViewClient and check two paths. A good callback returns RESULT_OK with the token,
 * expiration and user info, which the game then saves. An error, a state mismatch or a nonce
 * mismatch cancels the login.
 */
package jp.co.braralio.app.soulgauge;

import static jp.co.braralio.app.soulgauge.SoulgaugeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YConnectLoginTest {

	private soulgauge game;
	private Intent loginIntent;
	private YConnectImplicitWebViewActivity login;
	private WebView webView;
	private Uri request;

	@Before
	public void openLogin() {
		// Running AsyncTask work inline makes token checking finish inside callback().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = Robolectric.buildActivity(soulgauge.class).setup().get();
		GameRenderer.OnCallYahooID(0);
		idle();
		loginIntent = shadowOf(game).getNextStartedActivityForResult().intent;
		login = Robolectric.buildActivity(YConnectImplicitWebViewActivity.class, loginIntent).setup().get();
		webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// The WebView's last loaded URL is the authorization request; its state and nonce
		// parameters are reused to build callbacks.
		request = Uri.parse(shadowOf(webView).getLastLoadedUrl());
	}

	private static String idToken(String nonce) {
		// The claims name the client id and the given nonce and expire 600 seconds from now, so
		// verification passes only when the nonce matches the request's.
		String claims = "{\"sub\":\"player-1\",\"aud\":\"" + YConnectImplicitWebViewActivity.clientId
				+ "\",\"nonce\":\"" + nonce + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 600) + "}";
		Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
		// Builds header and claims as unpadded base64url joined by dots, with an empty signature
		// after the trailing dot.
		return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
	}

	private void callback(String fragment) {
		// Simulates the browser reaching the redirect URI; the token response sits in the fragment
		// after '#'.
		webView.getWebViewClient().onPageStarted(webView, "yj-3922e://cb#" + fragment, null);
		idle();
	}

	@Test
	public void loginResultIsSavedAndBecomesLoginAuth() {
		assertEquals(YConnectImplicitWebViewActivity.class.getName(), loginIntent.getComponent().getClassName());
		// A state of exactly 22 letters and digits, the alphabet RandomStringbuilder draws from.
		assertTrue(request.getQueryParameter("state").matches("[A-Za-z0-9]{22}"));
		callback("access_token=token-1&token_type=Bearer&expires_in=3600&state=" + request.getQueryParameter("state")
				+ "&id_token=" + idToken(request.getQueryParameter("nonce")));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		// Expiration is in epoch seconds and must lie in the future, given expires_in=3600.
		assertTrue(result.getLongExtra("expiration", 0) > System.currentTimeMillis() / 1000);
		assertTrue(result.getStringExtra("user_info").contains("player-1"));

		// Delivers the result as the system would, running the game's onActivityResult.
		shadowOf(game).receiveResult(loginIntent, Activity.RESULT_OK, result);
		SharedPreferences preferences = game.getSharedPreferences(YConnectImplicitWebViewActivity.YCONNECT_PREFERENCE_NAME, 0);
		assertEquals("token-1", preferences.getString(YConnectImplicitWebViewActivity.ACCESS_TOKEN_KEY, null));
		assertEquals(result.getStringExtra("user_info"), preferences.getString(YConnectImplicitWebViewActivity.USER_INFO_KEY, null));
		assertEquals("token-1", soulgauge._loginAuth);

		YConnectImplicitWebViewActivity.RecvString("Logged in");
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badCallbacksEndTheLoginWithNoResult() {
		String state = request.getQueryParameter("state");
		callback("error=access_denied&error_description=denied&state=" + state);
		callback("access_token=token-1&expires_in=3600&state=other&id_token=" + idToken(request.getQueryParameter("nonce")));
		// The error response and the state "other" each log once under the client's tag, and the
		// login ends canceled.
		assertEquals(2, ShadowLog.getLogsForTag("YConnectImplicitWebViewClient").size());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

		// Starts a fresh login, since the first one has already finished.
		openLogin();
		callback("access_token=token-1&expires_in=3600&state=" + request.getQueryParameter("state") + "&id_token=" + idToken("other-nonce"));
		// The task first logs params[0], so entry 1 is the error logged for the nonce mismatch.
		assertTrue(ShadowLog.getLogsForTag("YConnectImplicitWebViewAsyncTask").get(1).msg.startsWith("error="));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}
}
