/*
 * Stand-in for the ad SDK's banner listener.
 */
package com.duapps.ad;

public interface BannerAdListener {
    void onError(String msg);

    void onClick();

    void onAdLoaded();
}
