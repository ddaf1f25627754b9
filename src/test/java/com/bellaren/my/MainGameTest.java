/*
 * Tests the methods MainGame exposes to Unity, each on a freshly launched game. Messages to Unity
 * are read back from log lines tagged "Unity" of the form object.function(value), and report
 * events from lines tagged "IPL". Payments run against the UnpaidBillingService that MainGameStart
 * registers, so buying answers an error code.
 */
package com.bellaren.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.games.MoreGamesActivity;
import com.duapps.ad.video.AdResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest
{
    public static final String SKU = "com.gamebattleground.flappydunk_0.99";

    MainGame game;

    @Before
    public void launch() throws InterruptedException
    {
        game = MainGameStart.launch().get();
    }

    /**
     * Example: unityGot("videoReady", "true") looks for the line
     * "AndroidManager.videoReady(true)".
     */
    public static boolean unityGot(String function, String value)
    {
        return logged("Unity", ConstValue.UNITY_GAME_OBJECT + "." + function + "(" + value + ")");
    }

    /**
     * True when any line logged under the tag equals the message exactly.
     */
    public static boolean logged(String tag, String message)
    {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    void showAds(String callBack, String type)
    {
        game.ShowAds(callBack, type, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsUpAdsBridgeAndBilling()
    {
        assertTrue(logged("Billing", "安装IAP 成功"));
        showAds("interstitialReady", "19");
        showAds("videoReady", "8");
        assertTrue(unityGot("interstitialReady", "true"));
        assertTrue(unityGot("videoReady", "true"));
        assertTrue(Utils.runTime > 0);

        Utils.QuitApp();
        assertTrue(game.isFinishing());
    }

    @Test
    public void getInstanceIsTheRunningGame()
    {
        assertSame(game, MainGame.GetInstance());
    }

    @Test
    public void checkPointReportsJson()
    {
        game.CheckPoint("level", "3", "10", "2");
        assertTrue(logged("IPL", "{\"type\":\"level\",\"source\":\"3\",\"remark\":\"10\",\"number\":\"2\"}"));
    }

    @Test
    public void enterMoreGameStartsMoreGames()
    {
        game.enterMoreGame();
        assertEquals(MoreGamesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A failed view leaves the flag unset; a successful one sets it, and reading it clears it, so
     * the second check is false.
     */
    @Test
    public void notifyFlagOnceAfterSuccessfulView()
    {
        DuAdNetwork.getInstance().notificationCallback.result(new AdResult(false));
        assertFalse(game.CheckNotifyReceive());
        DuAdNetwork.getInstance().notificationCallback.result(new AdResult(true));
        assertTrue(game.CheckNotifyReceive());
        assertFalse(game.CheckNotifyReceive());
    }

    /**
     * Standard output is swapped for a UTF-8 capture because the label is not ASCII. It is
     * restored before asserting, so a failure does not leave output captured.
     */
    @Test
    public void checkRunTimePrintsLabelAndTime() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        game.CheckRunTime("关卡");
        System.setOut(out);
        assertTrue(printed.toString("UTF-8").matches("关卡 ------ \\d+\\s*"));
    }

    /**
     * With nothing saved, an alarm posts no notification. GetPushText saves the text and schedules
     * the daily alarm, which must fire at 19:00:00.000 within the next day and repeat every day;
     * firing it shows the saved text.
     */
    @Test
    public void pushTextShowsDailyAtSeven() throws Exception
    {
        new AlarmLogic().onReceive(game, new Intent());
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        game.GetPushText("Come back!");
        assertEquals("Come back!", game.GetString("Push"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        // None of the three can be negative, so a zero sum means each is zero.
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back!", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void savedStringsRoundTrip()
    {
        game.SetString("42", "score");
        assertEquals("42", game.GetString("score"));
    }

    /**
     * The billing service answers getBuyIntent with code 4, which launchPurchaseFlow reports to
     * the listener at once; no Unity message is sent.
     */
    @Test
    public void paymentFailsUnpaid()
    {
        game.Payment(SKU);
        assertTrue(logged("Billing", "购买失败.IabResult: Unable to buy item " + SKU + " (response: 4)"));
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void unverifiedOrCanceledPurchaseIsRefused()
    {
        game.Payment(SKU);
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Trace: code 10001 matches the purchase Payment started, and the signature does not
        // verify against the app's key, so the first result answers -1003. The second is not
        // RESULT_OK, so it reads as a cancel, 1. Both are handled because handleActivityResult
        // ignores mPurchasing, and neither starts a consume or messages Unity.
        game.onActivityResult(10001, Activity.RESULT_OK, bought);
        game.onActivityResult(10001, Activity.RESULT_CANCELED, bought);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("Billing").stream().anyMatch(log -> log.msg.endsWith("(response: -1003)")));
        assertTrue(ShadowLog.getLogsForTag("Billing").stream().anyMatch(log -> log.msg.endsWith("(response: 1)")));
        assertFalse(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(log -> log.msg.contains("consume")));
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
