/*
 * When its broadcast arrives, shows a notification with fixed title and text whose target is
 * main_activity, via NotificationScheduler.
 */
package com.talbetix.weight.tracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbetix.weight.tracker.NotificationScheduler;
import com.talbetix.weight.tracker.main_activity;

public class AlarmReceiver extends BroadcastReceiver {
    String TAG = "AlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        //SHOW NOTIFICATION
        NotificationScheduler.showNotification(context, main_activity.class,
                "You have 5 unwatched videos",
                "Watch them now?");
    }
}
