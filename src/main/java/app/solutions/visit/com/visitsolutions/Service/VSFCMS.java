/*
 * Receives Firebase Cloud Messaging messages and turns each into a notification on the channel
 * app.solutions.visit.com, creating that channel on Android O and later. The instance
 * showNotification uses the message's "key" as both notification id and PendingIntent request
 * code, and a tap opens SplashScreen with the action and key as extras. The static
 * showNotification posts a plain notification from any context under the id kept in idVN, so it
 * replaces a notification still shown with that id. When Firebase issues a new token, it is sent
 * with the user's name to validate_token.php.
 */
package app.solutions.visit.com.visitsolutions.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.SplashScreen;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class VSFCMS extends FirebaseMessagingService {

    /**
     * notificationManager and mBuilder are overwritten by every call of either showNotification
     * method.
     */
    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder mBuilder;
    public static String actionV = "";
    /**
     * Hold the action and numeric key of the most recent message; idVN stays 0 until a message
     * arrives in this process.
     */
    public static int idVN = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        Log.e("VS","##################VF");

        // getNotification() is null for data-only messages, which are shown without a title or
        // text. "key" must be present and numeric for the parse below.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        showNotification(notification != null ? notification.getTitle() : null, notification != null ? notification.getBody() : null, remoteMessage.getData().get("action"), remoteMessage.getData().get("key"));
    }

    private void showNotification(String title, String message, String action, String key) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // For example key "42" gives notification id 42.
        idVN = Integer.parseInt(key);
        actionV = action;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so this
            // can run on every message; the lights and vibration settings take effect only when
            // the channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel("app.solutions.visit.com", "NOTIFICATION_CHANNEL_NAME",  NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, "app.solutions.visit.com");
        // Every version needs a small icon, or the notification is refused.
        mBuilder.setSmallIcon(R.drawable.ic_isi_remasterized);

        // Title, text and the other settings are applied only on Android N and later; below that
        // the notification carries just the small icon and the tap intent. Ongoing keeps it from
        // being swiped away, while auto-cancel removes it when it is tapped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mBuilder.setSmallIcon(R.drawable.ic_isi_remasterized)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(5)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setOngoing(true)
                    .setColor(NotificationCompat.COLOR_DEFAULT);
        }


        Intent intent = new Intent(App.getContext(), SplashScreen.class);
        // NEW_TASK together with CLEAR_TASK starts SplashScreen as the root of a fresh task,
        // discarding the app's existing activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("action", action);
        intent.putExtra("key", key);
        // The request code is the key, so each visit's notification keeps its own action and key.
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), idVN, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);

        // A later message with the same key replaces this notification instead of adding another.
        notificationManager.notify(idVN, mBuilder.build());

    }

    /**
     * Unlike the message path, this notification has no tap intent and is neither ongoing nor
     * auto-cancelled.
     */
    public static void showNotification(String title, String message, Context context) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("app.solutions.visit.com", "NOTIFICATION_CHANNEL_NAME",  NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(context, "app.solutions.visit.com");
        mBuilder.setSmallIcon(R.drawable.ic_isi_remasterized);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mBuilder.setSmallIcon(R.drawable.ic_isi_remasterized)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(5)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setColor(NotificationCompat.COLOR_DEFAULT);
        }

        notificationManager.notify(idVN, mBuilder.build());

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Each "=" in the token becomes the █ character and newlines are removed before it goes
        // into the body; both callbacks ignore the outcome.
        Request.executeEncrypted("validate_token.php", "token=" + s.replace("=", "\u2588").replace("\n", "") + "&name=" + Login.Instance().getName(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject result) throws Exception {

            }

            @Override
            public void onError() {

            }
        });
    }
}
