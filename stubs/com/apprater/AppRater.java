/*
 * Stand-in for the AppRater library: a dialog that asks the player to rate the game in its store.
 */
package com.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    static long firstShowTime;

    /** The earliest time, in ms, that the dialog may show. */
    public static void setFirstShowTime(long time) {
        firstShowTime = time;
    }

    /** Shows the dialog each time it is asked for, until the player agrees to rate the game. */
    public static void showRatingDialogUntilPermit(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("rated", false) || System.currentTimeMillis() < firstShowTime) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Enjoying the game? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs.edit().putBoolean("rated", true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
