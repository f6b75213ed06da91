// Stand-in for the Facebook SDK (not rebuilt): the error of a failed Graph API request.
package com.facebook;

public class FacebookRequestError {
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(String errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
