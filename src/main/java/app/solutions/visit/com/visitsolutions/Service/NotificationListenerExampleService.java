/*
 * Watches notifications posted on the device and, on Android O and later, reacts to one whose
 * package name contains "visit" by asking the server for the user's visits with an encrypted
 * visit.php request. The first visit found with accept 0 and print other than 2 records a visit
 * notification in Login and opens NotificationLockedActivity. The static active flag keeps a
 * second request from starting while one is pending, and both callbacks clear it.
 */
package app.solutions.visit.com.visitsolutions.Service;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.solutions.visit.com.visitsolutions.Activitys.NotificationLockedActivity;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListenerExampleService extends NotificationListenerService {

    /**
     * Static guard so only one visit.php request runs at a time across posted notifications; it is
     * cleared once a result has been handled or the request failed.
     */
    public static boolean active = false;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("VS", "###################NotificationListener");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String packageName = sbn.getPackageName();
            // For example "com.example.visit" becomes "com example visit", which still contains
            // "visit".
            packageName = packageName.replace(".", " ");
            if (packageName.contains("visit") && !active) {
                active = true;
                // The callback runs later, so active stays true until onResult or onError has run.
                Request.executeEncrypted("visit.php", "service=" + Login.Instance().getName(), new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject result) throws Exception {
                        // optJSONArray gives null when "visits" is absent or not an array; then
                        // there is no visit to open.
                        JSONArray ja = result.optJSONArray("visits");

                        for (int i = 0; ja != null && i < ja.length(); i++) {
                            JSONObject object = ja.optJSONObject(i);
                            Log.e("VS", "###############################checkif2");

                            // optInt gives 0 for a missing or non-numeric accept, which counts as
                            // not accepted; an entry with print 2 is passed over.
                            if (object.optJSONObject("visit").optInt("accept") == 0 && object.optJSONObject("visit").optInt("print") != 2) {
                                Log.e("VS", "###############################checkif3");
                                Intent intent = new Intent(getApplicationContext(), NotificationLockedActivity.class);
                                intent.putExtra("notificationLocked", true);
                                // A service has no activity task of its own, so starting an
                                // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Login.Instance().setVisitNotification(1);
                                startActivity(intent);
                                active = false;
                                // Only the first matching visit opens the screen.
                                break;
                            }
                        }
                        active = false;
                    }

                    @Override
                    public void onError() {
                        active = false;
                    }
                });
            }
        }
    }
}
