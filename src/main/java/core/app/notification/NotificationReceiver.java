package core.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import best.editphoto.namephotoonaniversarycake.R;
import best.editphoto.namephotoonaniversarycake.SplashScreen_Best_Photo_Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The daily 11:00 reminder the splash schedules. The splash stores the day of each launch under
 * noticheck/noti; a reminder is posted only when the app was not opened today.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "daily_reminder";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String lastOpened = context.getSharedPreferences("noticheck", Context.MODE_PRIVATE).getString("noti", "");
        // Formatted as the splash stores it (default locale), so the two dates compare digit for digit.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        if (today.equals(lastOpened)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreen_Best_Photo_Activity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Put your names on an anniversary cake today!")
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
