/*
 * Runs the native game engine in a full-screen GLSurfaceView, with a text banner along the bottom,
 * and carries out the engine's requests on the UI thread. AppProcHandler maps message codes to
 * purchases, consumption, web and store pages, dialogs, hiding the keyboard, Google achievements
 * and sign-in, and the Yahoo ID login screen. The handler reads static fields such as
 * m_BuyItemIndex, url_str, url_position and HttpsStr, so these must hold the right values when a
 * message is handled. The login result comes back through onActivityResult and is saved to shared
 * preferences, which onCreate reads on the next launch.
 */
package jp.co.braralio.app.soulgauge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.nio.charset.StandardCharsets;

/**
 * ランチャーActivity
 * GLSurfaceViewでネイティブエンジンを動かし、エンジンからのメッセージを処理する
 */
public class soulgauge extends Activity {

	static {
		// The library loads once, when the class is initialized, before any native method below
		// can be called.
		System.loadLibrary("soulgauge");
	}

	/**
	 * Request codes for startActivityForResult; onActivityResult checks only REQUEST_YCONNECT.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 9000;
	private static final int REQUEST_YCONNECT = 10000;

	// ログイン認証(アクセストークン)
	static String _loginAuth = "";
	// [0] メッセージ、[1..n] お知らせURL
	static String[] url_str = new String[16];
	/**
	 * Used both to build the "item_" product id and as the index reported in every OnItemResult
	 * call.
	 */
	static int m_BuyItemIndex;
	static int m_PayCodeNum;
	static String[] AchivementsCode;

	private static PackageInfo packageInfo;
	private static GoogleApiClient mGoogleApiClient;

	/**
	 * Holds the last order id returned by a successful purchase. A refused purchase leaves it
	 * unchanged, and message 7 passes it to InAppBilling.consume.
	 */
	String OrderID;
	String HttpsStr;
	int HttpsType;
	int url_position;

	private GLSurfaceView mGLView;
	private View mBanner;

	/**
	 * エンジンからのメッセージ処理(UIスレッド)
	 */
	final Handler AppProcHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 6, 8 and 9 all buy "item_" + m_BuyItemIndex; for example, index 3 buys
			// "item_3".
			case 6:
			case 8:
			case 9:
				buyItem("item_" + m_BuyItemIndex);
				break;
			case 10:
				buyItem("paycode_" + m_PayCodeNum);
				break;
			case 7:
				// Reports consume's result, OK or ITEM_NOT_OWNED, under the current
				// m_BuyItemIndex.
				GameRenderer.OnItemResult(m_BuyItemIndex, InAppBilling.consume(OrderID));
				break;
			case 110:
				// url_str[0] holds the notice message, so url_position must be 1 or higher to open
				// a URL; the array has 16 slots.
				openPage(url_str[url_position]);
				break;
			case 120:
				new AlertDialog.Builder(soulgauge.this)
						.setMessage(url_str[0])
						.setPositiveButton(R.string.ok, null)
						.show();
				break;
			case 130:
				openPage(HttpsStr);
				break;
			case 140:
				openPage("market://details?id=" + getPackageName());
				break;
			case 1000:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Uses the decor view's window token, so the keyboard hides whichever view has
				// focus.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				break;
			case 9000:
				// If the Google client is not connected, the message is dropped without any
				// feedback.
				if (GoogleIsSignedIn() == 1) {
					startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
				}
				break;
			case 9900:
				mGoogleApiClient.connect();
				break;
			case 9999:
				new AlertDialog.Builder(soulgauge.this)
						.setMessage(R.string.exit_message)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setNegativeButton(R.string.no, null)
						.show();
				break;
			case 10000:
				// The result returns to onActivityResult under REQUEST_YCONNECT.
				startActivityForResult(new Intent(soulgauge.this, YConnectImplicitWebViewActivity.class), REQUEST_YCONNECT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// The static version getters read this copy, so they work only after an onCreate has
			// run.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Restores the last saved access token; an empty string means no login has been saved.
		_loginAuth = getSharedPreferences(YConnectImplicitWebViewActivity.YCONNECT_PREFERENCE_NAME, MODE_PRIVATE)
				.getString(YConnectImplicitWebViewActivity.ACCESS_TOKEN_KEY, "");
		AchivementsCode = getResources().getStringArray(R.array.AchivementsCode);
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Games.API).build();

		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(new GameRenderer(this));

		// 広告バナーの代わりの表示
		TextView banner = new TextView(this);
		banner.setText(R.string.banner);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0, 90, 160));
		banner.setGravity(Gravity.CENTER);
		mBanner = banner;

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGLView);
		// The banner is 100 pixels tall at the bottom and is added second, so it draws over the GL
		// view.
		layout.addView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100,
				Gravity.BOTTOM));
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		// Only the engine is told about the pause; onResume resumes the view but makes no matching
		// engine call.
		GameRenderer.OnGamePause(1, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Yahoo IDログイン結果を保存し、次の初期化でエンジンに渡す
		if (requestCode == REQUEST_YCONNECT && resultCode == RESULT_OK) {
			// Runs only for REQUEST_YCONNECT with RESULT_OK, where data is expected to be
			// non-null. A missing expiration extra is saved as 0.
			_loginAuth = data.getStringExtra("access_token");
			SharedPreferences.Editor editor = getSharedPreferences(YConnectImplicitWebViewActivity.YCONNECT_PREFERENCE_NAME, MODE_PRIVATE).edit();
			editor.putString(YConnectImplicitWebViewActivity.ACCESS_TOKEN_KEY, _loginAuth);
			editor.putLong(YConnectImplicitWebViewActivity.EXPIRATION_KEY, data.getLongExtra("expiration", 0));
			editor.putString(YConnectImplicitWebViewActivity.USER_INFO_KEY, data.getStringExtra("user_info"));
			// apply writes asynchronously; _loginAuth has already been updated in memory.
			editor.apply();
		}
	}

	private void openPage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 購入し、結果をエンジンに渡す
	 */
	private void buyItem(String productId) {
		// A null order id means the purchase was refused: OrderID keeps its old value and
		// USER_CANCELED is reported. Otherwise OK is reported.
		String orderId = InAppBilling.purchase(productId);
		if (orderId != null) {
			OrderID = orderId;
		}
		GameRenderer.OnItemResult(m_BuyItemIndex, orderId != null ? InAppBilling.OK : InAppBilling.USER_CANCELED);
	}

	static String getAppVersionName() {
		return packageInfo.versionName;
	}

	static String getDevVersionName() {
		return String.valueOf(packageInfo.versionCode);
	}

	static byte[] getBytesUTF16LE(String str) {
		// Encodes without a byte-order mark, two bytes per BMP character; for example, "Hi"
		// becomes 4 bytes.
		return str.getBytes(StandardCharsets.UTF_16LE);
	}

	static GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	static int GoogleIsSignedIn() {
		// Returns 1 or 0 rather than a boolean; before onCreate builds the client, it gives 0.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected() ? 1 : 0;
	}

	void showBanner() {
		setBannerVisibility(View.VISIBLE);
	}

	void removeBanner() {
		setBannerVisibility(View.GONE);
	}

	void setVisibleBanner(boolean visible) {
		// false maps to INVISIBLE, while removeBanner uses GONE.
		setBannerVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setBannerVisibility(final int visibility) {
		// Called from the UI thread, runOnUiThread runs the change at once; from any other thread,
		// it posts the change.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBanner.setVisibility(visibility);
			}
		});
	}

	static native int nativeCheckAllCharacterSwitch(int type, byte[] str);

	static native void nativeString(int type, byte[] str);

	static native void nativeBackEdit(int flag);
}
