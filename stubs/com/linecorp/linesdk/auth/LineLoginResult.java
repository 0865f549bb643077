// Stands in for the LINE SDK's login result (not served): the response code, and the access token on
// SUCCESS or the error otherwise.
package com.linecorp.linesdk.auth;

public final class LineLoginResult {
    public final String responseCode;
    public final String accessToken;
    public final String errorMessage;

    public LineLoginResult(String responseCode, String accessToken, String errorMessage) {
        this.responseCode = responseCode;
        this.accessToken = accessToken;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return "SUCCESS".equals(responseCode);
    }

    /** The error LINE sent, or the response code when it sent none. */
    public String getError() {
        return errorMessage != null ? errorMessage : responseCode;
    }
}
