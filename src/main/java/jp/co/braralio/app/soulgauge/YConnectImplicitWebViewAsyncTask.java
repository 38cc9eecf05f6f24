/*
 * Off the UI thread, checks the ID token against the nonce and
 * YConnectImplicitWebViewActivity.clientId, then requests user info with the access token. Back on
 * the UI thread, it passes the result string, or null on any failure, to the callback.
 * setAccessToken and setCallback must be called before execute, because doInBackground reads the
 * token and onPostExecute calls the callback.
 */
package jp.co.braralio.app.soulgauge;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.yahoo.yconnect.YConnectImplicit;

/**
 * IDトークンの検証とユーザー情報の取得を非同期で行い、結果(失敗した場合はnull)をコールバックに渡す。
 */
public class YConnectImplicitWebViewAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = YConnectImplicitWebViewAsyncTask.class.getSimpleName();

    private final String idToken;
    private final String nonce;
    private String accessToken;
    private YConnectImplicitWebViewCallback callback;

    public interface YConnectImplicitWebViewCallback {
        void onFinish(String result);
    }

    public YConnectImplicitWebViewAsyncTask(Activity activity, String idToken, String nonce) {
        this.idToken = idToken;
        this.nonce = nonce;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public YConnectImplicitWebViewAsyncTask setCallback(YConnectImplicitWebViewCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is only logged, but execute must still get at least one argument: an empty
        // array throws here, outside the try.
        Log.i(TAG, params[0]);
        try {
            YConnectImplicit yconnect = YConnectImplicit.getInstance();
            // A failed verification returns null without contacting the user-info endpoint.
            if (!yconnect.verifyIdToken(nonce, YConnectImplicitWebViewActivity.clientId, idToken)) {
                Log.e(TAG, "error=invalid ID token");
                return null;
            }
            return yconnect.requestUserInfo(accessToken);
        } catch (Exception e) {
            Log.e(TAG, "error=" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String userInfo) {
        callback.onFinish(userInfo);
    }
}
