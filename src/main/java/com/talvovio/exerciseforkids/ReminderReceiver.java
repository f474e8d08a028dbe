/*
 * Receives the daily alarm and posts one reminder notification that opens Main_activity when
 * tapped. On Android 8 and later it first makes sure the notification channel exists, because the
 * notification is built for that channel id.
 */
package com.talvovio.exerciseforkids;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

// Posts the daily exercise reminder set in ActivityReminder.
public class ReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "exercise_reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                // Creating a channel that already exists does not add a second one, so this runs
                // on every alarm without piling up channels.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.reminder), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        // Tapping the notification opens the main screen.
        Intent open = new Intent(context, Main_activity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP drops
        // activities above an existing Main_activity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_add_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id makes each day's notification replace the previous one if it was not
        // dismissed.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
