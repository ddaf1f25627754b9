/*
 * Stand-in for the ad SDK's rewarded video: it loads through the stand-in network, and a playable ad
 * plays to its end at once (nothing is drawn), a successful view; a played ad must be loaded again.
 */
package com.duapps.ad.video;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;

public class DuVideoAd {
    final int pid;
    DuVideoAdListener listener;
    boolean playable;

    DuVideoAd(int pid) {
        this.pid = pid;
    }

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        DuAdNetwork.answerLoad(pid, () -> {
            playable = true;
            listener.onAdPlayable();
        }, () -> listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "no fill")));
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(Context context) {
        if (playable) {
            playable = false;
            listener.onAdStart();
            listener.onAdEnd(new AdResult(true));
        }
    }
}
