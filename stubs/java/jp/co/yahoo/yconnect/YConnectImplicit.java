package jp.co.yahoo.yconnect;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jp.co.yahoo.yconnect.core.oauth2.AuthorizationException;

/**
 * Stand-in for the Yahoo! ID sign-in SDK (implicit flow). The sign-in service is not rebuilt:
 * the authorization URI points at an endpoint of this stand-in's own on localhost, the callback
 * URI's fragment is parsed here, an ID token is checked from its base64url JSON payload alone,
 * and the user info is the checked token's claims.
 */
public class YConnectImplicit {

    private static final String AUTHORIZATION_ENDPOINT = "http://localhost/yconnect/authorization";
    private static YConnectImplicit instance;

    private Uri authorizationUri;
    private String accessToken;
    private long accessTokenExpiration;
    private String idToken;
    private JsonObject userInfo;

    public static synchronized YConnectImplicit getInstance() {
        if (instance == null) {
            instance = new YConnectImplicit();
        }
        return instance;
    }

    public void init(String clientId, String redirectUri, String state, String display,
            String[] prompt, String[] scope, String nonce) {
        authorizationUri = Uri.parse(AUTHORIZATION_ENDPOINT).buildUpon()
                .appendQueryParameter("response_type", "token id_token")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state)
                .appendQueryParameter("display", display)
                .appendQueryParameter("prompt", String.join(" ", prompt))
                .appendQueryParameter("scope", String.join(" ", scope))
                .appendQueryParameter("nonce", nonce)
                .build();
    }

    public Uri generateAuthorizationUri() {
        return authorizationUri;
    }

    /** Reads the callback URI's fragment; an error or another state throws. */
    public void parseAuthorizationResponse(Uri uri, String redirectUri, String state)
            throws AuthorizationException {
        Uri response = new Uri.Builder().encodedQuery(uri.getEncodedFragment()).build();
        if (response.getQueryParameter("error") != null) {
            throw new AuthorizationException(response.getQueryParameter("error"),
                    response.getQueryParameter("error_description"));
        }
        if (!state.equals(response.getQueryParameter("state"))) {
            throw new AuthorizationException("invalid_state", "the state differs from the request's");
        }
        accessToken = response.getQueryParameter("access_token");
        accessTokenExpiration = System.currentTimeMillis() / 1000
                + Long.parseLong(response.getQueryParameter("expires_in"));
        idToken = response.getQueryParameter("id_token");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpiration() {
        return accessTokenExpiration;
    }

    public String getIdToken() {
        return idToken;
    }

    /** True when the payload's nonce and aud match and exp (in seconds) is in the future. */
    public boolean verifyIdToken(String nonce, String clientId, String idToken) {
        userInfo = null;
        String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]),
                StandardCharsets.UTF_8);
        JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
        if (!nonce.equals(claims.get("nonce").getAsString())
                || !clientId.equals(claims.get("aud").getAsString())
                || claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            return false;
        }
        userInfo = claims;
        return true;
    }

    /** The claims of the last checked ID token as JSON. */
    public String requestUserInfo(String accessToken) {
        if (userInfo == null) {
            throw new IllegalStateException("no verified ID token");
        }
        return userInfo.toString();
    }
}
