/*
 * Stand-in for the ad SDK's notification ad callback: told how a notification ad view went.
 */
package com.dianxinos.outerads.ad.notification;

import com.duapps.ad.video.AdResult;

public interface INotificationCallback {
    void result(AdResult result);
}
