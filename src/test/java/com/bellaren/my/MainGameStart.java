package com.bellaren.my;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric is the Android host, and this does the host's part, no more. Play's billing
 * service (the unpaid stand-in) answers the billing bind, as Play would on a phone; Android creates
 * MainApp from the manifest and MainGame is launched; the main looper runs until the billing setup,
 * the inventory query and the launch's ad loads have answered.
 * Run it with: mvn -q test -Dtest=MainGameStart
 */
@RunWith(RobolectricTestRunner.class)
public class MainGameStart
{
    public static ActivityController<MainGame> launch() throws InterruptedException
    {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
        // setup() takes the activity through create, start and resume.
        ActivityController<MainGame> game = Robolectric.buildActivity(MainGame.class).setup();
        // The inventory message is logged only after both setup and the query have answered on the
        // main looper.
        runUntilLogged("库存查询完毕.");
        // One second of looper time lets the delayed ad loads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return game;
    }

    /** Runs the main looper until the message is logged, as answers come from the billing thread. */
    public static void runUntilLogged(String message) throws InterruptedException
    {
        // The message must match the log entry exactly, not just part of it.
        runUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message)), "Never logged: " + message);
    }

    public static void runUntil(BooleanSupplier done, String failure) throws InterruptedException
    {
        // The wait gives up after 10 seconds of wall-clock time. Each pass runs due main-looper
        // work, then sleeps so the billing thread can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(failure);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws InterruptedException
    {
        // Prints the logs to the console for a run by hand.
        ShadowLog.stream = System.out;
        launch();
    }
}
