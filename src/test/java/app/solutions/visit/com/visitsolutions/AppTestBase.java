package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.NotificationLockedActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ScanQrActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ScheduleActivity;
import app.solutions.visit.com.visitsolutions.Sdk.ListV;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;
import app.solutions.visit.com.visitsolutions.Service.NotificationListenerExampleService;

import com.android.volley.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.VisitsServer;

/**
 * Starts a fresh stand-in server for each test and points the app's directory setting at it; the
 * app itself is started by Robolectric from App, as Android starts it. Helpers play the host: they
 * start the activity an Intent names and wait while the app's requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected VisitsServer server;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new VisitsServer(0, "stubs/server/data.json");
        System.setProperty("visits.directory", server.directory());
        // A new process starts with these statics empty; Robolectric keeps them between tests.
        VisitSolutions.setActivity(null);
        NotificationListenerExampleService.active = false;
        NotificationLockedActivity.scheduleN = false;
        ScheduleActivity.schedule = false;
        ScanQrActivity.outState = 0;
        resetSingleton(Login.class);
        resetSingleton(ListV.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A notification that the system hands to the app's listener, as another app posted it. */
    protected static StatusBarNotification posted(String packageName) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "any").build();
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, notification,
                UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
    }

    /** A server chosen in the server dialog, as DialogConfigServer stores it. */
    protected void configureServer() {
        Login login = Login.Instance();
        login.setDirectionIP(server.url().substring("http://".length()));
        login.setDomain("demo.visits");
        login.setSSL(false);
    }

    /** A user who logged in earlier: the session that MainActivity stores. */
    protected void storeSession(int id, String user, String name) {
        configureServer();
        Login login = Login.Instance();
        login.setId(id);
        login.setUser(user);
        login.setName(name);
    }

    /** Starts the splash as the launcher does and lets its delayed check run. */
    protected SplashScreen startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request the app has sent is answered and its answer handled. */
    protected static void settle() {
        waitFor("the app's requests", () -> {
            try {
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(Request.getmRequestQueue());
                synchronized (requests) {
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A profile photo of one colour, uploaded for the user as the profile screen uploads it. */
    protected void uploadPhoto(int id, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        String body = new JSONObject().put("id", String.valueOf(id))
                .put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).toString();
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/VS/upload_1.php?").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /** One of the stand-in's visits, as it now stands. */
    protected JSONObject visit(int id) {
        JSONArray visits = server.data().optJSONArray("visits");
        for (int i = 0; i < visits.length(); i++) {
            if (visits.optJSONObject(i).optInt("id") == id) return visits.optJSONObject(i);
        }
        throw new AssertionError("No visit " + id);
    }

    /** The system's permission prompt answers the activity's latest request (the host's part). */
    protected static void answerPermission(Activity activity, int grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, asked.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permission answer"));
    }

    /** Presses one of an alert's own buttons (android or support AlertDialog, or a picker). */
    protected static void press(Dialog dialog, int which) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks a date (month 1 to 12) in the date picker shown. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** The user picks a time in the time picker shown. */
    protected static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps row number position of a list, once the list shows it. */
    protected static void clickRow(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The push token that the server holds for this name. */
    protected String token(String name) {
        return server.data().optJSONObject("tokens").optString(name);
    }

    /**
     * Waits for the activity to start another of its screens (system screens, such as the
     * permission prompt, are passed over), and starts it as the system would.
     */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            do {
                started[0] = shadowOf(from).getNextStartedActivity();
            } while (started[0] != null && started[0].getComponent() == null);
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return start(expected, started[0]);
    }

    /** Starts the activity an Intent names, as the system does. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen comes back to the front, as when the user returns to it. */
    protected void returnTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** The app started as a user who logged in earlier, at its home screen. */
    protected PrincipalActivity openHome(int id, String user, String name) {
        storeSession(id, user, name);
        return next(startApp(), PrincipalActivity.class);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether any TextView under the view shows exactly this text (a Snackbar's message, say). */
    protected static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** Clicks the shown view whose text this is, as a user taps a button by its label. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("No view shows " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
