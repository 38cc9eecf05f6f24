/*
 * Watches the WebView for a page load that begins with the fixed callback URL and parses the
 * authorization response it carries. On a successful parse, it passes the access token, ID token
 * and stored nonce to an asynchronous task, whose callback sets the parent Activity's result and
 * closes it. The state and nonce must be stored through setStateWithNonce before the callback URL
 * loads. Any exception during parsing or task setup logs the error and finishes the Activity
 * without setting a result.
 */
package jp.co.braralio.app.soulgauge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.yahoo.yconnect.YConnectImplicit;
import jp.co.yahoo.yconnect.core.oauth2.AuthorizationException;

/**
 * ログイン画面のURLが指定したコールバックURLから開始されたかを確認し、
 * 成功の場合は検証とユーザー情報の取得を行う。
 *
 */
public class YConnectImplicitWebViewClient extends WebViewClient {
    /**
     * Logcat用のタグ
     */
    private static final String TAG = YConnectImplicitWebViewClient.class.getSimpleName();

    /**
     * 親のActivity
     */
    private Activity activity;
    /**
     * ログイン画面を開く前に設定したstate値
     */
    private String _state;
    /**
     * ログイン画面を開く前に設定したnonce値
     */
    private String _nonce;
    /**
     * コールバックURLのカスタムスキーム
     */
    private String customUriScheme;

    /**
     * The callback scheme is fixed here, so every instance matches against the same URL prefix.
     */
    public YConnectImplicitWebViewClient(Activity activity) {
        this.activity = activity;
        customUriScheme = "yj-3922e://cb";
    }

    /**
     * ログイン画面を開く前に設定したstate値とnonce値を設定します。
     *
     * @param state
     * @param nonce
     */
    public void setStateWithNonce(String state, String nonce) {
        // Both values stay null until this is called, and null would then be passed to the parser
        // and the task.
        _state = state;
        _nonce = nonce;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Pages whose URL lacks this prefix are ignored, so ordinary login pages load without
        // interference.
        if (url.startsWith(customUriScheme)) {
            try {
                // Authorizationレスポンスのチェック
                final Uri uri = Uri.parse(url);

                // The same shared instance is read below for the tokens that this parse stored.
                YConnectImplicit yconnect = YConnectImplicit.getInstance();

                // このメソッド内で、Authorizationレスポンスがエラーの場合にはAuthorizationExceptionが発生します。
                yconnect.parseAuthorizationResponse(uri, customUriScheme, _state);

                // 成功した場合はAccess Tokenが取得できます。
                final String accessTokenString = yconnect.getAccessToken();
                // The token and expiration are final locals so the anonymous callback can capture
                // them.
                final long expiration = yconnect.getAccessTokenExpiration();
                // get id token
                String idToken = yconnect.getIdToken();

                // IDトークンの検証とユーザー情報の取得を非同期で行います。
                YConnectImplicitWebViewAsyncTask asyncTask = new YConnectImplicitWebViewAsyncTask(activity, idToken, _nonce);
                asyncTask.setAccessToken(accessTokenString);
                // The result is returned only after the asynchronous ID token check and user info
                // request call onFinish: RESULT_OK, or RESULT_CANCELED when either fails.
                asyncTask.setCallback(new YConnectImplicitWebViewAsyncTask.YConnectImplicitWebViewCallback() {
                    @Override
                    public void onFinish(String result) {
                        Intent data = new Intent();
                        // Getting Access Token
                        data.putExtra("access_token", accessTokenString);
                        // Getting Access Token Expiration
                        data.putExtra("expiration", expiration);
                        // Getting User Info
                        data.putExtra("user_info", result);

                        // The extras are attached in both cases, so a canceled result still
                        // carries the token and expiration.
                        activity.setResult(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                        activity.finish();
                    }
                }).execute("Request Check Token and UserInfo.");
            } catch (AuthorizationException e) {
                // Authorizationレスポンスでエラーが発生した場合、ここでエラーハンドリングを行ってください。
                Log.e(TAG, "error=" + e.getError() + ", error_description=" + e.getErrorDescription());
                e.printStackTrace();
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // and no data.
                activity.finish();
            } catch (Exception e) {
                // Any other failure, such as a malformed response, ends the login the same way.
                Log.e(TAG, "error=" + e.getMessage());
                e.printStackTrace();
                activity.finish();
            }
        }
    }

}
