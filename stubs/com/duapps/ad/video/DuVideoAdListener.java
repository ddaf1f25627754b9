/*
 * Stand-in for the ad SDK's rewarded video listener.
 */
package com.duapps.ad.video;

import com.duapps.ad.AdError;

public interface DuVideoAdListener {
    void onAdPlayable();

    void onAdError(AdError error);

    void onAdStart();

    void onAdEnd(AdResult result);
}
