/*
 * Stand-in for the Unity engine's player view. No game runs here: a message sent to the game is
 * logged under the tag "Unity", so a run shows what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    /** Ends the game: finishes the activity the player belongs to. */
    public void quit() {
        ((Activity) getContext()).finish();
    }
}
