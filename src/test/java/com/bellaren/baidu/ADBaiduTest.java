/*
 * Drives ADBaidu through MainGame.ShowAds, the activity lifecycle and the back key under
 * Robolectric, with ad loads that finish when the main looper's clock moves. Each test launches a
 * fresh game through MainGameStart. It checks ADBaidu's static fields, log lines read back as
 * Unity messages, and the dialogs and activities that were started.
 */
package com.bellaren.baidu;

import static com.bellaren.my.MainGameTest.logged;
import static com.bellaren.my.MainGameTest.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.bellaren.my.MainGame;
import com.bellaren.my.MainGameStart;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.games.MoreGamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADBaiduTest
{
    ActivityController<MainGame> controller;
    MainGame game;

    @Before
    public void launch() throws InterruptedException
    {
        controller = MainGameStart.launch();
        game = controller.get();
        // isWatch is static, so it is reset before each test.
        ADBaidu.isWatch = false;
    }

    /**
     * Advances the main looper's clock, running delayed work such as the ad reloads that the tests
     * wait a second for.
     */
    static void idleFor(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Idles after the click so that work the click posts has run before the test checks.
     */
    static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void showAds(String callBack, String type, String hidePanel)
    {
        game.ShowAds(callBack, type, hidePanel);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportEventBuyReportsJson()
    {
        ADBaidu.instance.ReportEventBuy("noads", "click");
        assertTrue(logged("IPL", "{\"click_type\":\"noads\",\"click_state\":\"click\"}"));
    }

    /**
     * Trace: lastTime is set to now, so type "2" within ten seconds shows nothing and lastBackTime
     * stays 0. Moving lastTime back 11000 ms lets type "6" show the ad, which stamps lastBackTime
     * and clears readiness until a reload finishes a second later.
     */
    @Test
    public void interstitialShownOnlyWhenLoadedAndAfterTenSeconds()
    {
        ADBaidu.lastBackTime = 0;
        ADBaidu.lastTime = System.currentTimeMillis();
        showAds("cb", "2", "");
        assertEquals(0, ADBaidu.lastBackTime);

        ADBaidu.lastTime -= 11000;
        showAds("cb", "6", "");
        assertTrue(ADBaidu.lastBackTime > 0);
        assertFalse(ADBaidu.mInterstitialAdIsReady);
        idleFor(1);
        assertTrue(ADBaidu.mInterstitialAdIsReady);
    }

    /**
     * The first type "7" plays the loaded video and answers true; a second one straight after,
     * before the reload, answers nothing at all.
     */
    @Test
    public void rewardedVideoAnswersUnity()
    {
        showAds("reward", "7", "");
        assertTrue(unityGot("reward", "true"));

        showAds("again", "7", "");
        assertFalse(unityGot("again", "true") || unityGot("again", "false"));
        idleFor(1);
        assertTrue(ADBaidu.mRewardedVideoAd.isAdPlayable());
    }

    /**
     * Trace: type "8" answers true while a video is loaded. After "7" uses it and lastTime is
     * moved back 4000 ms, "8" answers false and reloads, stamping lastTime with now. An "8" right
     * after leaves lastTime alone, because under three seconds have passed.
     */
    @Test
    public void videoReadyReloadsAtMostEveryThreeSeconds()
    {
        showAds("ready", "8", "");
        assertTrue(unityGot("ready", "true"));
        showAds("reward", "7", "");

        ADBaidu.lastTime -= 4000;
        showAds("notReady", "8", "");
        assertTrue(unityGot("notReady", "false"));
        long reloadedAt = ADBaidu.lastTime;
        assertTrue(System.currentTimeMillis() - reloadedAt < 1000);
        showAds("stillNotReady", "8", "");
        assertEquals(reloadedAt, ADBaidu.lastTime);
        idleFor(1);
        assertTrue(ADBaidu.mRewardedVideoAd.isAdPlayable());
    }

    @Test
    public void interstitialReadyAndPlainFalse()
    {
        ADBaidu.mInterstitialAdIsReady = false;
        showAds("interstitialReady", "19", "");
        showAds("plain", "17", "");
        assertTrue(unityGot("interstitialReady", "false"));
        assertTrue(unityGot("plain", "false"));
    }

    /**
     * Only the exact lowercase "true" sets the flag.
     */
    @Test
    public void noAdsFlagFollowsThirdArgument()
    {
        showAds("", "18", "true");
        assertTrue(ADBaidu.isNoAds);
        showAds("", "18", "TRUE");
        assertFalse(ADBaidu.isNoAds);
    }

    /**
     * Choosing later lets the next type "20" show a fresh dialog. Rating opens the market link,
     * and after that type "20" shows no new dialog.
     */
    @Test
    public void rateDialogShowsUntilPlayerRates()
    {
        showAds("", "20", "");
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(later.isShowing());
        click(later, DialogInterface.BUTTON_NEGATIVE);

        showAds("", "20", "");
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(later, rate);
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.bellaren.my", shadowOf(game).getNextStartedActivity().getDataString());

        showAds("", "20", "");
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * With the launch's loaded interstitial, show answers the success function. With a fresh
     * unloaded one it answers the fail function, and a call with empty names sends nothing.
     */
    @Test
    public void showAnswersSuccessOrFail()
    {
        ADBaidu.instance.show("fail", "ok");
        idleFor(1);
        assertTrue(unityGot("ok", ""));

        ADBaidu.mInterstitialAd = new InterstitialAd(game, 1);
        ADBaidu.instance.show("", "");
        ADBaidu.instance.show("fail", "ok2");
        idleFor(1);
        assertTrue(unityGot("fail", ""));
        assertFalse(unityGot("ok2", "") || unityGot("", ""));
    }

    /**
     * With isWatch set, returning after more than ten seconds leaves the interstitial unshown and
     * still ready. With it clear, the same return shows it, which clears readiness and restamps
     * lastBackTime.
     */
    @Test
    public void backFromBackgroundShowsInterstitial()
    {
        ADBaidu.isWatch = true;
        controller.pause();
        ADBaidu.lastBackTime -= 11000;
        controller.resume();
        assertTrue(ADBaidu.mInterstitialAdIsReady);

        ADBaidu.isWatch = false;
        controller.pause();
        ADBaidu.lastBackTime -= 11000;
        controller.resume();
        assertFalse(ADBaidu.mInterstitialAdIsReady);
        assertTrue(System.currentTimeMillis() - ADBaidu.lastBackTime < 1000);
    }

    @Test
    public void backKeyShowsExitPanel()
    {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panel.isShowing());
        click(panel, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(panel.isShowing());
        assertEquals(MoreGamesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        idleFor(1);
        // The same panel object comes back on each back press, so it is clicked again without
        // being fetched anew.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(panel, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(panel.isShowing() || game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(panel, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    /**
     * Destroying the activity unbinds exactly one service connection and clears the exit ad; a
     * load started afterwards never marks the interstitial ready.
     */
    @Test
    public void destroyDisposesBillingAndAds()
    {
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(ADBaidu.instance.mExitSceneAd);
        ADBaidu.mInterstitialAdIsReady = false;
        ADBaidu.mInterstitialAd.load();
        idleFor(1);
        assertFalse(ADBaidu.mInterstitialAdIsReady);
    }
}
