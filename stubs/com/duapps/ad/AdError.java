/*
 * Stand-in for the ad SDK's load error.
 */
package com.duapps.ad;

/**
 * Carries an ad load error's code and message.
 */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    final int code;
    final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
