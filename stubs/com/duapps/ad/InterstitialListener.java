/*
 * Stand-in for the ad SDK's interstitial listener.
 */
package com.duapps.ad;

public interface InterstitialListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdPresent();

    void onAdFail(int errcode);

    void onAdReceive();
}
