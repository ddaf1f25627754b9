/*
 * Stand-in for the ad SDK's exit-scene ad: the panel shown as the player leaves the game, with Exit,
 * Cancel and More Games buttons. It loads through the stand-in network; no ad is drawn on it.
 */
package com.duapps.ad.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;

/**
 * Shows an exit dialog built by fill(), once a load has succeeded: show() does nothing until both
 * have happened. Each button and the dialog's show and dismiss events report to the listener,
 * which is called without a null check, so set it before load() or fill().
 */
public class ExitSceneAd {
    public interface ExitSceneAdListener {
        void onAdLoaded();

        void onAdFail(int errorcode);

        void onAdPresent();

        void onAdClicked();

        void onAdDismissed();

        void onCancel();

        void onEnterMoreGames();

        void onExit();
    }

    final Activity activity;
    final int pid;
    ExitSceneAdListener listener;
    AlertDialog panel;
    boolean loaded;

    public ExitSceneAd(Activity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    public void setAdListener(ExitSceneAdListener listener) {
        this.listener = listener;
    }

    /** Builds the panel. */
    public void fill() {
        panel = new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit())
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
                .setNeutralButton("More Games", (dialog, which) -> {
                    activity.startActivity(new Intent(activity, MoreGamesActivity.class));
                    listener.onEnterMoreGames();
                })
                .create();
        panel.setOnShowListener(dialog -> listener.onAdPresent());
        panel.setOnDismissListener(dialog -> listener.onAdDismissed());
    }

    public void load() {
        DuAdNetwork.answerLoad(pid, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFail(AdError.NO_FILL_ERROR_CODE));
    }

    public void show() {
        if (loaded && panel != null) {
            panel.show();
        }
    }

    public void close() {
        if (panel != null) {
            panel.dismiss();
        }
    }
}
