/*
 * Runs an OpenID Connect implicit-flow sign-in in a WebView. onCreate makes random state and nonce
 * values and configures the YConnectImplicit singleton with the client ID, custom-scheme redirect
 * URI, touch display, login prompt and scopes. It then loads the generated authorization URI. The
 * same state and nonce go to the YConnectImplicitWebViewClient that handles the WebView's
 * navigation. The static mContext keeps the latest created activity so the static RecvString can
 * show a toast.
 */
package jp.co.braralio.app.soulgauge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.bishopsoft.Presto.SDK.Presto;

import jp.co.yahoo.yconnect.YConnectImplicit;

// アクセストークン取得 Activity を表わします
@SuppressLint("SetJavaScriptEnabled")
public class YConnectImplicitWebViewActivity extends Activity {
    private static final String TAG = YConnectImplicitWebViewActivity.class
            .getSimpleName();
    
    public static final String YCONNECT_PREFERENCE_NAME = "yconnect";
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String USER_INFO_KEY = "user_info";
    public static final String EXPIRATION_KEY = "expiration";

	public final static String  clientId = "YOUR_YCONNECT_CLIENT_ID";
	public final static String  customUriScheme = "yj-3922e://cb";
  /**
   * Set in onCreate to the newest instance; RecvString needs it, and it keeps that activity
   * referenced after the activity finishes.
   */
  private static Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
        setContentView(Presto.getNS("181D2DA719653B0BE1D0486B28E7495D"));
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );

		mContext = this;
	    
	    Log.i(TAG, "Request authorization.");
	    // CSRF対策. stateとnonce値を生成します
	    RandomStringbuilder ranStr = new RandomStringbuilder(22);
	    String state = ranStr.nextString();
	    String nonce = ranStr.nextString();

        final String display = "touch";
        // prompt=login asks the server to show the login screen even for a signed-in user, and the
        // openid scope requests an ID token along with the profile, email and address claims.
        final String[] prompt = {"login"};
        final String[] scope = {"openid", "profile", "email", "address"};
        final YConnectImplicit yconnect = YConnectImplicit.getInstance();
        

        yconnect.init(
                YConnectImplicitWebViewActivity.clientId, // クライアントIDを設定します。
                YConnectImplicitWebViewActivity.customUriScheme, // リダイレクトURIを設定します。
                state, // ステートを設定します
                display,
                prompt,
                scope,
                nonce); // ノンスを設定します

        final YConnectImplicitWebViewClient webViewClient =
                new YConnectImplicitWebViewClient(this);
        // The client gets the same state and nonce that init puts in the request.
        webViewClient.setStateWithNonce(state, nonce);

        final Uri authorizationUri = yconnect.generateAuthorizationUri();

        final WebView webView = findViewById(Presto.getNS("B68FE6D1999F10A409A259156D0FB2A4"));

        // Clearing the cache, disk files included, makes the authorization page load fresh.
        webView.clearCache(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is turned on for the login page; the class-level SuppressLint silences lint's
        // warning for this call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(authorizationUri.toString());
    }
    
    /**
     * Needs onCreate to have run so mContext is set, and Toast must be created on a thread with a
     * Looper, normally the UI thread.
     */
    static void RecvString( String str_value)
	{
		Toast.makeText(mContext, str_value, Toast.LENGTH_SHORT).show();
	}

}
