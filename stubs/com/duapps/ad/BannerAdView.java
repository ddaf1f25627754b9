/*
 * Stand-in for the ad SDK's banner view: it loads through the stand-in network and draws nothing.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

public class BannerAdView extends View {
    int pid;
    BannerAdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setPlacementIdAndLoad(int pid) {
        this.pid = pid;
        load();
    }

    public void load() {
        DuAdNetwork.answerLoad(pid, () -> listener.onAdLoaded(), () -> listener.onError("no fill"));
    }

    public AdSize getAdSize() {
        return AdSize.BANNER;
    }
}
