package jp.co.yahoo.yconnect.core.oauth2;

/**
 * Stand-in for the sign-in SDK's error of an authorization response (see YConnectImplicit).
 */
public class AuthorizationException extends Exception {

    private final String error;
    private final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
