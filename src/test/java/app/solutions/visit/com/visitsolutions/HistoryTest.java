/*
 * Runs the history screens against the test server: log in from home, tap "Historial", open a past
 * visit's details and its web page. openHistory and openDetails each call settle() after their
 * screen starts, so the checks see the fetched data. Text and counts are compared with visits 103
 * and 104 of the server's seed data.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import app.solutions.visit.com.visitsolutions.Activitys.DetailsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.DetailsWebActivity;
import app.solutions.visit.com.visitsolutions.Activitys.FailedNetwork;
import app.solutions.visit.com.visitsolutions.Activitys.HistoryVisitsActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HistoryTest extends AppTestBase {

    private HistoryVisitsActivity openHistory(int id, String user, String name) {
        PrincipalActivity home = openHome(id, user, name);
        click(home, "Historial");
        HistoryVisitsActivity history = next(home, HistoryVisitsActivity.class);
        settle();
        return history;
    }

    private DetailsActivity openDetails(HistoryVisitsActivity history, int row) {
        clickRow(history.findViewById(R.id.activityHistoryListView), row);
        DetailsActivity details = next(history, DetailsActivity.class);
        settle();
        return details;
    }

    /**
     * Counts the adapter's items rather than child views, so rows not yet laid out still count.
     */
    private static int rows(DetailsActivity details, int list) {
        return ((RecyclerView) details.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void listsThePastVisitsOrTheEmptyStateOrFailedNetwork() {
        HistoryVisitsActivity history = openHistory(1, "ana", "Ana López");
        RecyclerView list = history.findViewById(R.id.activityHistoryListView);
        // Ana has two past visits. Row 0 shows visitor, reason, business and two times, and
        // tapping it passes the visit id as the string extra "idD".
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(list, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, "Pedro Gómez"));
        assertTrue(shows(row, "Proveedor"));
        assertTrue(shows(row, "Transportes Ruiz"));
        assertTrue(shows(row, "2026-11-20 09:20"));
        assertTrue(shows(row, "2026-11-20 11:05"));
        assertEquals("103", shadowOf(history).getNextStartedActivity().getStringExtra("idD"));

        // User 2 has no history, so the empty-state layout is shown instead of the list.
        HistoryVisitsActivity empty = openHistory(2, "carlos", "Carlos Ruiz");
        assertTrue(empty.findViewById(R.id.activityHistoryLinearLayoutVisits).isShown());

        PrincipalActivity home = openHome(1, "ana", "Ana López");
        // With the server stopped, the history screen starts FailedNetwork and finishes itself.
        server.stop();
        click(home, "Historial");
        HistoryVisitsActivity failing = next(home, HistoryVisitsActivity.class);
        next(failing, FailedNetwork.class);
        assertTrue(failing.isFinishing());
    }

    @Test
    public void detailsShowOneVisitAndNotTheListsOfTheOneBefore() throws Exception {
        HistoryVisitsActivity history = openHistory(1, "ana", "Ana López");

        DetailsActivity ended = openDetails(history, 0);
        assertEquals("103", text(ended, R.id.activityDetailsId));
        assertEquals("Pedro Gómez", text(ended, R.id.activityDetailsName));
        assertEquals("36.7 °C", text(ended, R.id.activityDetailsTemperature));
        // Visit 103 has a temperature, so that section is shown. Both exit times are shown, and
        // tapping the photo opens the zoom dialog.
        assertTrue(ended.findViewById(R.id.activityDetailsLlTemp).isShown());
        assertEquals("Transportes Ruiz", text(ended, R.id.activityDetailsBussines));
        assertEquals("Proveedor", text(ended, R.id.activityDetailsReasonVisit));
        assertEquals("2026-11-20 09:15", text(ended, R.id.activityDetailsDateTime));
        assertEquals("2026-11-20 11:05", text(ended, R.id.activityDetailsOutsideTheDepartment));
        assertEquals("2026-11-20 11:00", text(ended, R.id.activityDetailsOutsideTheEnterprise));
        assertTrue(ended.findViewById(R.id.activityDetailsOutsideTheDepartment).isShown());
        assertTrue(ended.findViewById(R.id.activityDetailsOutsideTheEnterprise).isShown());
        assertEquals(1, rows(ended, R.id.activityDetailsComputer));
        ended.findViewById(R.id.activityDetailsImg).performClick();
        assertNotNull(latestDialog().findViewById(R.id.dialogZoomImg));
        // Finishes the first details screen before opening the second from the same history list.
        ended.finish();

        DetailsActivity rejected = openDetails(history, 1);
        assertEquals("104", text(rejected, R.id.activityDetailsId));
        assertFalse(rejected.findViewById(R.id.activityDetailsLlTemp).isShown());
        assertEquals("Sin cita previa", text(rejected, R.id.activityDetailsNotes));
        // Visit 104 has one computer. A count of 1 rather than 2, and the static list's first
        // brand being visit 104's, show that visit 103's lists were replaced rather than appended
        // to.
        assertEquals(1, rows(rejected, R.id.activityDetailsComputer));
        assertEquals(2, rows(rejected, R.id.activityDetailsTool));
        assertEquals("Lenovo", DetailsActivity.listAdapterComp.get(0).brand);
    }

    @Test
    public void theWebButtonOpensTheServersPageOfTheVisit() throws Exception {
        DetailsActivity details = openDetails(openHistory(1, "ana", "Ana López"), 0);

        click(details, "Ver en la web");
        DetailsWebActivity web = next(details, DetailsWebActivity.class);

        String page = shadowOf((WebView) web.findViewById(R.id.activityDetailsWeb)).getLastLoadedUrl();
        // The WebView loads the server's page keyed by the visit id. Fetching that page directly
        // confirms it names the visitor.
        assertEquals(server.url() + "/VS/main/files/index.php?key=103", page);
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Pedro Gómez"));
        }
    }
}
