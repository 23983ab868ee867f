/*
 * Drives the home screen (PrincipalActivity) against the test server held in `server`. It checks
 * the name and active-visit count, the profile photo, the config flag that turns the visit-type
 * list on, the availability switch and its confirm dialog, push-token registration, the permission
 * prompts, the menu buttons and the double back press. Each test opens the home screen for a
 * stored user with openHome. It then changes the server's JSON data or stops the server, and polls
 * with waitFor until the activity or the Login and ListV singletons show the change. user reads
 * entries of the server's "users" array, so a test can change what the server returns and also
 * check what the app wrote back.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import app.solutions.visit.com.visitsolutions.Activitys.HistoryVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.MyVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.NewVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ProfileActivity;
import app.solutions.visit.com.visitsolutions.Activitys.VisitsScheduleActivity;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogAcceptPermission;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;
import app.solutions.visit.com.visitsolutions.Sdk.ListV;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PrincipalTest extends AppTestBase {

    /**
     * The tests open the home screen as user id 1 and read that user back at index 0, the first
     * entry of the server's "users" array.
     */
    private JSONObject user(int index) throws Exception {
        return server.data().getJSONArray("users").getJSONObject(index);
    }

    @Test
    public void showsTheUserTheVisitCountAndRefreshesTheProfileOnResume() throws Exception {
        PrincipalActivity home = openHome(1, "ana", "Ana López");

        assertEquals("Ana López", text(home, R.id.activityPrincipalName));
        waitFor("visit count", () -> text(home, R.id.activityPrincipalVisitActiveSize).equals("2"));
        waitFor("profile", () -> Login.Instance().getJob().equals("Gerente de compras"));

        // The server's copy changes after the first load, so the new job can only come from a new
        // request made when the activity resumes.
        user(0).put("job", "Directora de compras");
        returnTo(home);
        waitFor("refreshed profile", () -> Login.Instance().getJob().equals("Directora de compras"));
    }

    /**
     * Returns 0 when the ImageView has no drawable, otherwise the resource id the drawable came
     * from. A drawable built from downloaded bytes has no resource and reports -1.
     */
    private int photoResource(PrincipalActivity home) {
        android.graphics.drawable.Drawable photo = ((android.widget.ImageView) home.findViewById(R.id.activityPrincipalImageViewP)).getDrawable();
        return photo == null ? 0 : shadowOf(photo).getCreatedFromResId();
    }

    @Test
    public void showsTheDefaultPhotoWithoutOneAndTheUploadedOneWithIt() throws Exception {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        waitFor("default photo", () -> photoResource(home) == R.drawable.img_profile);

        uploadPhoto(1, android.graphics.Color.RED);
        returnTo(home);
        // -1 means the view now shows a drawable with no resource behind it, that is the uploaded
        // picture rather than img_profile.
        waitFor("uploaded photo", () -> photoResource(home) == -1);
    }

    @Test
    public void configIaTurnsTheVisitTypeListOnAndOff() throws Exception {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        waitFor("ListV on", () -> ListV.Instance().isListV());

        // The "ia" flag is read when the home screen starts, so the test finishes the activity and
        // opens it again rather than resuming it.
        server.data().getJSONObject("config").put("ia", 0);
        home.finish();
        openHome(1, "ana", "Ana López");
        waitFor("ListV off", () -> !ListV.Instance().isListV());
    }

    @Test
    public void theSwitchChangesTheUsersAvailability() throws Exception {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        Switch available = home.findViewById(R.id.activityPrincipalSwitchAvaible);
        // Lets pending start-up work finish before the switch is touched.
        settle();

        // Turning the switch off asks for confirmation first. Dismissing the dialog turns the
        // switch back on and sends nothing, so the server still holds avaible 1.
        available.setChecked(false);
        DialogLogOut dialog = (DialogLogOut) latestDialog();
        assertEquals(home.getString(R.string.sure_avaible), ((android.widget.TextView) dialog.findViewById(R.id.dialogTittleLogOut)).getText().toString());
        dialog.findViewById(R.id.dialogButtonDismissLogOut).performClick();
        assertTrue(available.isChecked());
        assertEquals(1, user(0).getInt("avaible"));

        available.setChecked(false);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        // The server's avaible and Login's getAvaible run in opposite senses here: turning off
        // leaves the server at 0 and Login at 1, and turning on gives 1 and 0.
        waitFor("not available", () -> Login.Instance().getAvaible() == 1);
        assertEquals(0, user(0).getInt("avaible"));
        assertEquals(home.getString(R.string.not_avaible), text(home, R.id.activityPrincipalTwAvaible));

        // Turning the switch on needs no dialog, so the request goes out at once.
        available.setChecked(true);
        waitFor("available", () -> Login.Instance().getAvaible() == 0);
        assertEquals(1, user(0).getInt("avaible"));

        // With the server stopped, the confirmed change fails. The test expects the retry message,
        // the dialog closed, and the switch and its label back at available.
        server.stop();
        available.setChecked(false);
        dialog = (DialogLogOut) latestDialog();
        dialog.findViewById(R.id.dialogButtonLogOut).performClick();
        String failed = home.getString(R.string.try_again_operation);
        waitFor(failed, () -> shows(home, failed));
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(available.isChecked());
        assertEquals(home.getString(R.string.avaible), text(home, R.id.activityPrincipalTwAvaible));
    }

    @Test
    public void anUnavailableUserSeesTheSwitchOffAndAFailedChangeLeavesItOff() {
        PrincipalActivity home = openHome(2, "carlos", "Carlos Ruiz");
        Switch available = home.findViewById(R.id.activityPrincipalSwitchAvaible);

        String notAvailable = home.getString(R.string.not_avaible);
        waitFor(notAvailable, () -> text(home, R.id.activityPrincipalTwAvaible).equals(notAvailable));
        assertFalse(available.isChecked());
        settle();

        // latestDialog is still the permission prompt from start-up here. The last assertion uses
        // it to show that the failed change opened no dialog of its own.
        server.stop();
        android.app.Dialog permission = latestDialog();
        // For a user who is off, turning the switch on skips the confirm dialog. With the server
        // stopped, the switch returns to off and the label stays at not available.
        available.setChecked(true);
        String failed = home.getString(R.string.try_again_operation);
        waitFor(failed, () -> shows(home, failed));
        settle();
        assertFalse(available.isChecked());
        assertEquals(notAvailable, text(home, R.id.activityPrincipalTwAvaible));
        assertEquals(permission, latestDialog());
    }

    @Test
    public void aFailedFirstCheckStillLetsTheSwitchReachTheServer() throws Exception {
        // avaible.php fails only during the start-up check. The list is cleared after settle, so
        // the later switch request must still reach the server and set avaible to 0.
        server.failing.add("avaible.php");
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        settle();
        server.failing.clear();

        ((Switch) home.findViewById(R.id.activityPrincipalSwitchAvaible)).setChecked(false);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("not available", () -> Login.Instance().getAvaible() == 1);
        assertEquals(0, user(0).getInt("avaible"));
    }

    @Test
    public void thePushTokenReachesTheServerWithTheUsersName() {
        openHome(1, "ana", "Ana López");

        // The Firebase instance id's token must reach the server stored under the user's display
        // name, which token reads back.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor("token", () -> token.equals(token("Ana López")));
    }

    @Test
    public void theOverlayAndListenerPermissionsAreAskedFor() {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        // The first dialog at start-up is the permission prompt. Accepting it starts the
        // overlay-permission settings for this package, with a "package:" data Uri.
        assertTrue(latestDialog() instanceof DialogAcceptPermission);

        latestDialog().findViewById(R.id.dialogPermissionAccept).performClick();
        Intent overlay = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + home.getPackageName(), overlay.getDataString());

        // Returning from the overlay settings opens the notification listener settings. After the
        // started list is cleared, one more return starts no activity.
        returnTo(home);
        Intent listener = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", listener.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        returnTo(home);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backTwiceLeavesAndTheButtonsOpenTheirScreens() {
        PrincipalActivity home = openHome(1, "ana", "Ana López");

        // click finds a button by its text. Each next call checks which activity was started, so
        // each button is matched to its screen in turn.
        click(home, "Mis visitas");
        next(home, MyVisitsActivity.class);
        click(home, "Nueva visita");
        next(home, NewVisitActivity.class);
        click(home, "Perfil");
        next(home, ProfileActivity.class);
        click(home, "Historial");
        next(home, HistoryVisitsActivity.class);
        click(home, "Calendario");
        next(home, VisitsScheduleActivity.class);

        // The first back press only shows the exit toast and keeps the screen. The second one
        // finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_enter_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
