/*
 * SetAlarm schedules a repeating wake-up broadcast to this same class, first at the next
 * occurrence of the given time and then once a day. onReceive reads the text saved under "Push" in
 * the "lock" preferences. It shows that text as a notification that opens MainGame, or does
 * nothing when no text is saved.
 */
package com.bellaren.my;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the daily push alarm, and, as its receiver, shows the saved push text when it goes off.
 */
public class AlarmLogic extends BroadcastReceiver
{
    static final String CHANNEL = "push";

    public void SetAlarm(Activity activity, int hour, int minute, int second)
    {
        // Example: called at 20:00 for 19:00:00, today's 19:00 has passed, so the alarm starts
        // tomorrow at 19:00; called at 18:00, it starts today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        // 今天的时间已过，则从明天开始
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Same request code and intent on every call, so the PendingIntent is reused and
        // setRepeating replaces any earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(activity, AlarmLogic.class),
                                                                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String pushText = context.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("Push", "");

        if (pushText.equals(""))
        {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves it unchanged, so doing it on every alarm
        // changes nothing after the first.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));

        PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, MainGame.class),
                                                           PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentText(pushText)
                .setContentIntent(openGame)
                .setAutoCancel(true)
                .build();
        // Fixed id 1, so a new push replaces one still shown.
        manager.notify(1, notification);
    }
}
