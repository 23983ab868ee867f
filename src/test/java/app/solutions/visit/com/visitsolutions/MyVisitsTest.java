/*
 * Exercises the visit list and the visit detail screen against the test server's data. In that
 * data, user ana's row 0 is visit 101, which is pending, and row 1 is visit 102, which shows the
 * enter button. openMyVisits signs in through openHome and taps "Mis visitas". openVisit opens one
 * of ana's rows and settles it. After each action, the test reads the stored server record through
 * visit(id) to check what the screen sent.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.FailedNetwork;
import app.solutions.visit.com.visitsolutions.Activitys.MyVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.NotificationLockedActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ScheduleActivity;
import app.solutions.visit.com.visitsolutions.Service.NotificationListenerExampleService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyVisitsTest extends AppTestBase {

    /**
     * id, user and name are handed to openHome as the session to start with.
     */
    private MyVisitsActivity openMyVisits(int id, String user, String name) {
        PrincipalActivity home = openHome(id, user, name);
        click(home, "Mis visitas");
        return next(home, MyVisitsActivity.class);
    }

    /**
     * Always lists as user 1, ana. settle lets the detail screen load its visit before callers
     * read the screen.
     */
    private DataVisitActivity openVisit(int row) {
        MyVisitsActivity list = openMyVisits(1, "ana", "Ana López");
        clickRow(list.findViewById(R.id.activityMyVisitsListView), row);
        DataVisitActivity visit = next(list, DataVisitActivity.class);
        settle();
        return visit;
    }

    /**
     * Uses isShown rather than the view's own visibility flag, so a view inside a hidden layout
     * also counts as hidden.
     */
    private static boolean visible(DataVisitActivity visit, int id) {
        return visit.findViewById(id).isShown();
    }

    /**
     * Throws ClassCastException if the latest dialog is not a support AlertDialog.
     */
    private static AlertDialog alert() {
        return (AlertDialog) latestDialog();
    }

    @Test
    public void listsTheCurrentVisitsOrTheEmptyStateOrFailedNetwork() throws Exception {
        MyVisitsActivity list = openMyVisits(1, "ana", "Ana López");
        settle();
        RecyclerView rows = list.findViewById(R.id.activityMyVisitsListView);
        // Ana has exactly two current visits in the server data.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Clicking row 0 starts DataVisitActivity with the row's id in the "idV" extra, which is
        // checked below.
        clickRow(rows, 0);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, "101"));
        assertTrue(shows(row, "Juan Pérez"));
        assertTrue(shows(row, "Aceros del Norte"));
        assertTrue(shows(row, "2027-01-15"));
        assertTrue(shows(row, "10:00"));
        // getNextStartedActivity removes the intent it returns, so it is read once here.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DataVisitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("idV"));

        // User 2, carlos, has no visits, so the empty-state layout is shown instead of rows.
        MyVisitsActivity empty = openMyVisits(2, "carlos", "Carlos Ruiz");
        settle();
        assertTrue(empty.findViewById(R.id.activityMyVisitsLinearLayoutVisits).isShown());

        // Resuming the first list after the server stops makes it load again. On that failure it
        // opens FailedNetwork and finishes itself.
        server.stop();
        returnTo(list);
        next(list, FailedNetwork.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void showsTheVisitAndTellsTheServerItWasSeen() throws Exception {
        DataVisitActivity visit = openVisit(0);

        assertEquals("Juan Pérez", text(visit, R.id.activityDataVisitName));
        assertEquals("36.5 °C", text(visit, R.id.activityDataVisitTemperature));
        assertEquals("Aceros del Norte", text(visit, R.id.activityDataVisitBussines));
        assertEquals("Proveedor", text(visit, R.id.activityDataVisitReasonVisit));
        assertEquals("2027-01-15 10:00", text(visit, R.id.activityDataVisitDateTime));
        assertEquals("Nissan", text(visit, R.id.activityDataVisitBrand));
        // The vehicle type shows the name_van resource text, not a raw value.
        assertEquals(visit.getString(R.string.name_van), text(visit, R.id.activityDataVisitTypeVehicle));
        assertEquals("12", text(visit, R.id.activityDataVisitEconomicNumber));
        assertEquals("Trae muestras", text(visit, R.id.activityDataVisitNotes));
        // The companion, computer and tool lists each hold one entry for visit 101.
        assertEquals(1, ((RecyclerView) visit.findViewById(R.id.activityDataVisitCompanionRecyclerV)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) visit.findViewById(R.id.activityDataVisitComputer)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) visit.findViewById(R.id.activityDataVisitTool)).getAdapter().getItemCount());
        // Opening the visit marks it as seen on the server: post becomes 1.
        assertEquals(1, visit(101).getInt("post"));
        // Pending visit 101 shows the first layout and hides the button layout. Accepted visit 102
        // below shows the reverse, with only the enter button visible.
        assertTrue(visible(visit, R.id.activityDataVisitLinearLayoutFirst));
        assertFalse(visible(visit, R.id.activityDataVisitLinearLayoutBtns));

        // Tapping the profile image opens the zoom dialog.
        visit.findViewById(R.id.activityDataVisitImageViewProfile).performClick();
        assertNotNull(latestDialog().findViewById(R.id.dialogZoomImg));

        DataVisitActivity accepted = openVisit(1);
        // Visit 102 hides the temperature and the vehicle layout.
        assertFalse(accepted.findViewById(R.id.activityDataVisitTemperature).isShown());
        assertFalse(visible(accepted, R.id.activityDataVisitLinearLayoutVehicle));
        assertFalse(visible(accepted, R.id.activityDataVisitLinearLayoutFirst));
        assertTrue(visible(accepted, R.id.activityDataVisitBtnEnter));
        assertFalse(visible(accepted, R.id.activityDataVisitBtnExit));
    }

    @Test
    public void acceptingClosesTheScreen() throws Exception {
        DataVisitActivity visit = openVisit(0);

        visit.findViewById(R.id.activityDataVisitBtnAccept).performClick();
        // The visit_accept text appears once the accept request succeeds, and the server then has
        // accept 1.
        waitFor("accepted", () -> shows(visit, visit.getString(R.string.visit_accept)));
        assertEquals(1, visit(101).getInt("accept"));
        // Advancing the main looper by 3 seconds lets the delayed close run, so the screen
        // finishes within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(visit.isFinishing());
    }

    @Test
    public void rejectingAsksAReasonThenTheBlackList() throws Exception {
        DataVisitActivity visit = openVisit(0);

        // "Rechazar" opens a reason dialog. The reason contains '&' and must be stored unchanged
        // as the note.
        click(visit, "Rechazar");
        Dialog reason = latestDialog();
        ((EditText) reason.findViewById(R.id.tvwReasonSchedule)).setText("Sin cita previa & sin gafete");
        // dialogButtonLogOut is the button that confirms the reason dialog here.
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        // A new dialog replacing the reason dialog marks a successful reject, and the visit's
        // status is 2 at that point.
        waitFor("black list question", () -> latestDialog() != reason);
        assertEquals(2, visit(101).getInt("status"));
        assertEquals("Sin cita previa & sin gafete", visit(101).getJSONObject("note").getString("note"));

        // Answering yes to the black-list question adds the visitor to the server's blackList and
        // closes the screen.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitFor("closed", visit::isFinishing);
        assertTrue(server.data().getJSONArray("blackList").toString().contains("Juan Pérez"));

        // Status is reset to 0 so the same visit can be rejected again. This time the reason is
        // left empty.
        visit(101).put("status", 0);
        DataVisitActivity other = openVisit(0);
        click(other, "Rechazar");
        Dialog otherReason = latestDialog();
        otherReason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("black list question", () -> latestDialog() != otherReason);
        // Answering no also finishes the screen at once.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void entryThenExitWithoutTheScanner() throws Exception {
        DataVisitActivity visit = openVisit(1);

        // Enter asks for confirmation. Confirming sets intOffice to 1 and swaps the enter button
        // for the exit button.
        visit.findViewById(R.id.activityDataVisitBtnEnter).performClick();
        waitFor("confirm", () -> latestDialog() instanceof AlertDialog);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("exit button", () -> visible(visit, R.id.activityDataVisitBtnExit));
        assertFalse(visible(visit, R.id.activityDataVisitBtnEnter));
        assertEquals(1, visit(102).getInt("intOffice"));

        visit.findViewById(R.id.activityDataVisitBtnExit).performClick();
        // The entry dialog is kept so the wait can tell the new exit confirmation from it, since
        // both are AlertDialogs.
        Dialog entry = latestDialog();
        waitFor("confirm", () -> latestDialog() instanceof AlertDialog && latestDialog() != entry);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("closed", visit::isFinishing);
        // Confirming the exit shows visit_end_success, sets outOffice to 1 and closes the screen.
        assertEquals(visit.getString(R.string.visit_end_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, visit(102).getInt("outOffice"));
    }

    @Test
    public void reschedulingClosesBothScreens() throws Exception {
        DataVisitActivity visit = openVisit(0);
        click(visit, "Posponer");
        ScheduleActivity schedule = next(visit, ScheduleActivity.class);
        settle();
        // The schedule field starts with the visit's date, the of_the text and its time joined
        // together.
        assertEquals("2027-01-15" + visit.getString(R.string.of_the) + "10:00", text(schedule, R.id.activityScheduleEditText));

        click(schedule, "Guardar");
        // The picks are stored on the server as "2027-02-03" and "09:05", zero-padded.
        pickDate(2027, 2, 3);
        pickTime(9, 5);
        // The first confirmation has an empty reason, so the dialog stays and shows the
        // reason_postpone prompt instead of saving.
        Dialog reason = latestDialog();
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("reason asked", () -> shows(reason.getWindow().getDecorView(), visit.getString(R.string.reason_postpone)));

        ((EditText) reason.findViewById(R.id.tvwReasonSchedule)).setText("Junta de ventas & compras");
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("saved", schedule::isFinishing);
        assertEquals("2027-02-03", visit(101).getString("date"));
        assertEquals("09:05", visit(101).getString("time"));
        assertEquals("Junta de ventas & compras", visit(101).getJSONObject("note").getString("note"));

        // Coming back to the visit screen after a saved reschedule finishes it.
        returnTo(visit);
        assertTrue(visit.isFinishing());

        // The next visit alert is not closed by this reschedule.
        Robolectric.buildService(NotificationListenerExampleService.class).create().get().onNotificationPosted(posted("mx.visit.app"));
        // A one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes what it returns.
        Intent[] opened = new Intent[1];
        waitFor("the alert", () -> (opened[0] = shadowOf(visit.getApplication()).getNextStartedActivity()) != null);
        assertEquals(NotificationLockedActivity.class.getName(), opened[0].getComponent().getClassName());
        // The alert screen opened afterwards stays open.
        assertFalse(start(NotificationLockedActivity.class, opened[0]).isFinishing());
    }

    @Test
    public void sharingSendsTheQrCodeAndTheLink() {
        DataVisitActivity visit = openVisit(0);

        // Sharing starts a chooser wrapping a send intent with a PNG stream and text ending in the
        // server URL plus /VS/index.php?id=101.
        click(visit, "Compartir");

        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(visit).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.url() + "/VS/index.php?id=101"));
    }

    @Test
    public void changingTheVisitedPersonFiltersAndSendsTheChoice() throws Exception {
        DataVisitActivity visit = openVisit(0);

        click(visit, "Cambiar visitado");
        Dialog dialog = latestDialog();
        RecyclerView people = dialog.findViewById(R.id.dialogSelectVisitorContactsList);
        // The dialog loads three visited people. The query "carlos" narrows them to one.
        waitFor("visited people", () -> people.getAdapter() != null && people.getAdapter().getItemCount() == 3);
        ((SearchView) dialog.findViewById(R.id.search_view)).setQuery("carlos", false);
        waitFor("filtered", () -> people.getAdapter().getItemCount() == 1);

        // Picking that row and confirming sends "Carlos Ruiz" as the visit's visited person and
        // closes the visit screen.
        clickRow(people, 0);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("closed", visit::isFinishing);
        assertEquals("Carlos Ruiz", visit(101).getString("visited"));
    }
}
