/*
 * Stand-in for the DU ad SDK's network (an ad service: no ad is fetched or drawn). It reads the app's
 * placement ids from its assets config, and answers each ad load on the main looper a second later:
 * loaded when the config lists the placement, failed otherwise.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianxinos.outerads.ad.notification.INotificationCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class DuAdNetwork {
    static final DuAdNetwork instance = new DuAdNetwork();
    static final Set<Integer> placements = new HashSet<>();

    /** The notification ad's callback: the SDK calls it when a notification ad has been viewed. */
    public INotificationCallback notificationCallback;

    public static DuAdNetwork getInstance() {
        return instance;
    }

    public static void initWithJsonInAssets(Context context) {
        placements.clear();
        try (InputStream in = context.getAssets().open("ad_config.json")) {
            JSONArray ids = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("placements");
            for (int i = 0; i < ids.length(); i++) {
                placements.add(ids.getInt(i));
            }
        } catch (Exception e) {
            Log.e("DuAdNetwork", "No ad config: " + e);
        }
    }

    public void setNotificationParams(int pid, INotificationCallback callback) {
        notificationCallback = callback;
    }

    /** Answers a load a second later on the main looper, never from inside load(). */
    public static void answerLoad(int pid, Runnable loaded, Runnable failed) {
        new Handler(Looper.getMainLooper()).postDelayed(placements.contains(pid) ? loaded : failed, 1000);
    }
}
