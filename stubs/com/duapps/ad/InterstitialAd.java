/*
 * Stand-in for the ad SDK's interstitial ad: it loads through the stand-in network, and a loaded ad,
 * when shown, is presented and closed at once (nothing is drawn).
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;

public class InterstitialAd {
    final int pid;
    InterstitialListener listener;
    boolean loaded;

    public InterstitialAd(Context context, int pid) {
        this.pid = pid;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        DuAdNetwork.answerLoad(pid, () -> {
            if (listener != null) {
                loaded = true;
                listener.onAdReceive();
            }
        }, () -> {
            if (listener != null) {
                listener.onAdFail(AdError.NO_FILL_ERROR_CODE);
            }
        });
    }

    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onAdPresent();
            listener.onAdDismissed();
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
