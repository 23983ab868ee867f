/*
 * Exercises visit alerts and push messages. NotificationListenerExampleService reacts to posted
 * notifications by opening NotificationLockedActivity for visit 101, ringing or vibrating by
 * ringer mode, and it counts the alert in the Login singleton's visit-notification value. The
 * alert helper sets the ringer mode, captures any MediaPlayer the app creates into ring, signs in
 * and posts three notifications. It then checks that exactly one alert screen was started. VSFCMS
 * turns push messages into notifications on CHANNEL whose tap opens SplashScreen.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v7.widget.SearchView;
import android.widget.EditText;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.MyVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.NotificationLockedActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ScheduleActivity;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Service.NotificationListenerExampleService;
import app.solutions.visit.com.visitsolutions.Service.VSFCMS;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class NotificationTest extends AppTestBase {
    /**
     * The notification channel id that push notifications use and the visit screens delete.
     */
    private static final String CHANNEL = "app.solutions.visit.com";

    /**
     * Set by the create listener installed in the alert helper. It stays null when no player was
     * created, which the vibrate and silent cases check.
     */
    private MediaPlayer ring;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system posts a notification of a visitor-app package; the alert screen opens for the visit. */
    private NotificationLockedActivity alert(int ringerMode) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        // Gives every media source a 1000 ms duration and no preparation delay, so a created
        // player can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = player);
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        settle();
        NotificationListenerExampleService listener = Robolectric.buildService(NotificationListenerExampleService.class).create().get();

        // The other package is ignored, and two postings from mx.visit.app still open only one
        // alert. The later assertNull proves no second start, and the counter is 1.
        listener.onNotificationPosted(posted("com.other.app"));
        listener.onNotificationPosted(posted("mx.visit.app"));
        listener.onNotificationPosted(posted("mx.visit.app"));
        Intent[] opened = new Intent[1];
        waitFor("the alert", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(NotificationLockedActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(1, Login.Instance().getVisitNotification());

        // Builds the alert screen from the captured intent, as the system would start it.
        NotificationLockedActivity alert = start(NotificationLockedActivity.class, opened[0]);
        settle();
        assertFalse(alert.isFinishing());
        return alert;
    }

    private static Vibrator vibrator() {
        return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void theAppStartsTheListenerAndAVisitNotificationRingsUntilAccepted() throws Exception {
        // The listener service was already started when the application was created, before any
        // screen opened.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationListenerExampleService.class.getName(), started.getComponent().getClassName());

        NotificationLockedActivity alert = alert(AudioManager.RINGER_MODE_NORMAL);
        assertEquals("Juan Pérez", text(alert, R.id.activityDataVisitName));
        assertEquals("Aceros del Norte", text(alert, R.id.activityDataVisitBussines));
        assertEquals("Nissan", text(alert, R.id.activityDataVisitBrand));
        assertEquals("Trae muestras", text(alert, R.id.activityDataVisitNotes));
        assertTrue(alert.findViewById(R.id.activityNotificationLockedFAB).isShown());
        assertEquals(1, visit(101).getInt("post"));
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());
        assertTrue(shadowOf(vibrator()).isVibrating());

        // Back is ignored while the alert is showing.
        alert.onBackPressed();
        assertFalse(alert.isFinishing());

        // Accepting stops the looping ring and the vibration at once, sends accept 1 and resets
        // the counter to 0.
        alert.findViewById(R.id.activityDataVisitBtnAccept).performClick();
        assertFalse(ring.isPlaying());
        assertTrue(shadowOf(vibrator()).isCancelled());
        waitFor("accepted", () -> visit(101).optInt("accept") == 1);
        assertEquals(0, Login.Instance().getVisitNotification());
    }

    @Test
    public void vibrateModeOnlyVibratesAndSilentModeDoesNeither() {
        NotificationLockedActivity vibrating = alert(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(ring);
        assertTrue(shadowOf(vibrator()).isVibrating());
        // In vibrate mode no player is created, and the vibration repeats with repeat value 3.
        assertEquals(3, shadowOf(vibrator()).getRepeat());
        // Opening the profile zoom also cancels the vibration.
        vibrating.findViewById(R.id.activityDataVisitImageViewProfile).performClick();
        assertNotNull(latestDialog().findViewById(R.id.dialogZoomImg));
        assertTrue(shadowOf(vibrator()).isCancelled());

        // Clears the listener's static active flag and the vibrator's recorded state, so the
        // second alert in this test is judged on its own.
        NotificationListenerExampleService.active = false;
        shadowOf(vibrator()).reset();
        alert(AudioManager.RINGER_MODE_SILENT);
        assertNull(ring);
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void reschedulingFromTheAlertClosesItAndReturningGoesHome() throws Exception {
        NotificationLockedActivity alert = alert(AudioManager.RINGER_MODE_NORMAL);

        // The floating button only silences the ring.
        alert.findViewById(R.id.activityNotificationLockedFAB).performClick();
        assertFalse(ring.isPlaying());

        // "Posponer" opens ScheduleActivity with visit 101 in the "idVS" extra and resets the
        // counter.
        click(alert, "Posponer");
        ScheduleActivity schedule = next(alert, ScheduleActivity.class);
        assertEquals(101, schedule.getIntent().getIntExtra("idVS", 0));
        assertEquals(0, Login.Instance().getVisitNotification());
        settle();
        click(schedule, "Guardar");
        pickDate(2027, 2, 3);
        pickTime(9, 5);
        ((EditText) latestDialog().findViewById(R.id.tvwReasonSchedule)).setText("Junta");
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("saved", schedule::isFinishing);

        // Coming back to the alert after the reschedule is saved opens the home screen and
        // finishes the alert.
        returnTo(alert);
        PrincipalActivity home = next(alert, PrincipalActivity.class);
        assertTrue(alert.isFinishing());

        // A visit's screen opened later is not closed by this reschedule when it comes back.
        click(home, "Mis visitas");
        // A visit screen opened after the reschedule must stay open when it is resumed.
        MyVisitsActivity list = next(home, MyVisitsActivity.class);
        clickRow(list.findViewById(R.id.activityMyVisitsListView), 0);
        DataVisitActivity visit = next(list, DataVisitActivity.class);
        returnTo(visit);
        assertFalse(visit.isFinishing());
    }

    @Test
    public void rejectingFromTheAlertAsksTheBlackListQuestion() throws Exception {
        NotificationLockedActivity alert = alert(AudioManager.RINGER_MODE_NORMAL);

        // Rejecting silences the ring and opens the reason dialog. Confirming it sets status 2,
        // and answering yes adds the visitor to the black list.
        click(alert, "Rechazar");
        assertFalse(ring.isPlaying());
        android.app.Dialog reason = latestDialog();
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("black list question", () -> latestDialog() != reason);
        assertEquals(2, visit(101).getInt("status"));
        press(latestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor("closed", alert::isFinishing);
        assertTrue(server.data().getJSONArray("blackList").toString().contains("Juan Pérez"));
    }

    @Test
    public void aPushMessageIsShownAndOpensTheSplash() throws Exception {
        // The notification id comes from the "key" data value, 101. Its tap intent carries the
        // same action and key to SplashScreen.
        storeSession(1, "ana", "Ana López");
        VSFCMS service = Robolectric.buildService(VSFCMS.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("action", "visit");
        data.put("key", "101");

        service.onMessageReceived(new RemoteMessage("Nueva visita", "Juan Pérez te visita", data));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(101);
        assertEquals(CHANNEL, shown.getChannelId());
        assertEquals(R.drawable.ic_isi_remasterized, shown.getSmallIcon().getResId());
        assertEquals("Nueva visita", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("visit", tap.getStringExtra("action"));
        assertEquals("101", tap.getStringExtra("key"));

        // The static showNotification also posts under id 101, replacing the earlier
        // notification's title.
        VSFCMS.showNotification("Recordatorio", "Visita en curso", app());
        assertEquals("Recordatorio", shadowOf(manager).getNotification(101).extras.getString(Notification.EXTRA_TITLE));

        // A new token is sent to the server with its trailing newline removed, stored for Ana
        // López as "abc=def".
        service.onNewToken("abc=def\n");
        waitFor("token", () -> "abc=def".equals(token("Ana López")));

        data.put("key", "102");
        // Each key gets its own notification. A message with data only, key 103, still produces
        // one that carries its action "schedule".
        service.onMessageReceived(new RemoteMessage("Nueva visita", "Sofía Herrera te visita", data));
        Map<String, String> dataOnly = new HashMap<>();
        dataOnly.put("action", "schedule");
        dataOnly.put("key", "103");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals("102", shadowOf(shadowOf(manager).getNotification(102).contentIntent).getSavedIntent().getStringExtra("key"));
        Intent dataTap = shadowOf(shadowOf(manager).getNotification(103).contentIntent).getSavedIntent();
        assertEquals("schedule", dataTap.getStringExtra("action"));
        assertEquals("103", dataTap.getStringExtra("key"));
    }

    @Test
    public void theListenerKeepsWorkingAfterAFailedRequestAndWithoutAScreen() throws Exception {
        storeSession(1, "ana", "Ana López");
        NotificationListenerExampleService listener = Robolectric.buildService(NotificationListenerExampleService.class).create().get();
        // Requests to visit.php fail, so the first posting gets no alert. After the failure is
        // cleared, the next posting still opens one, so a failed request does not stop the
        // listener.
        server.failing.add("visit.php");
        listener.onNotificationPosted(posted("mx.visit.app"));
        settle();

        server.failing.clear();
        listener.onNotificationPosted(posted("mx.visit.app"));
        waitFor("the alert", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // After the singleton is reset, a fresh Login.Instance still reports the counter and the
        // name, so these values outlive the in-memory instance.
        resetSingleton(Login.class);
        assertEquals(1, Login.Instance().getVisitNotification());
        assertEquals("Ana López", Login.Instance().getName());
    }

    @Test
    public void searchingTheVisitedPeopleBeforeAnyAreListedKeepsTheDialog() throws Exception {
        // With an empty visited list, searching before any rows load must leave the dialog
        // showing.
        server.data().put("visited", new JSONArray());
        NotificationLockedActivity alert = alert(AudioManager.RINGER_MODE_NORMAL);

        click(alert, "Cambiar visitado");
        settle();
        ((SearchView) latestDialog().findViewById(R.id.search_view)).setQuery("ana", false);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void theVisitScreensClearTheChannel() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        // The channel exists before the list opens. Opening MyVisitsActivity deletes it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Visitas", NotificationManager.IMPORTANCE_HIGH));

        click(home, "Mis visitas");
        next(home, MyVisitsActivity.class);
        assertTrue(shadowOf(manager).isChannelDeleted(CHANNEL));
    }
}
