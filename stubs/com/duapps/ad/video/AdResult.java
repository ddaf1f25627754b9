/*
 * Stand-in for the ad SDK's result of an ad view.
 */
package com.duapps.ad.video;

public class AdResult {
    final boolean successfulView;

    public AdResult(boolean successfulView) {
        this.successfulView = successfulView;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }
}
