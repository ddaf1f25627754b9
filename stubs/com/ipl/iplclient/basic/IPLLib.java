/*
 * Stand-in for the IPL analytics client: instead of sending an event to the analytics server, it
 * logs the event's JSON under the tag "IPL".
 */
package com.ipl.iplclient.basic;

import android.util.Log;

import org.json.JSONObject;

public class IPLLib {
    public static void reportJson(JSONObject json) {
        Log.i("IPL", json.toString());
    }
}
