/*
 * Runs the calendar flow against the test server. Before each test it seeds visits dated relative
 * to today, then logs in as Ana from the home screen and walks from a day cell to that day's list
 * and on to one visit's details. The helpers chain in that order: openCalendar, then cell or
 * openDay, then openRow, then reschedule. Each one calls settle() after a screen starts, so that
 * screen's requests are answered before anything is checked. The tests cover marked days,
 * refetching on resume, the empty-day prompt, other time zones, recycled rows, rescheduling and
 * sharing.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.DetailsScheduleVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.NewVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ViewVisitDayActivity;
import app.solutions.visit.com.visitsolutions.Activitys.VisitsScheduleActivity;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;

import com.applandeo.materialcalendarview.CalendarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CalendarTest extends AppTestBase {
    /**
     * Captured once when the class loads, in the default zone, so every day() offset in a run
     * shares one base. day(n) is the date n days away in ISO yyyy-MM-dd form, the same string the
     * calendar uses as a cell tag and the screens pass as the "date" extra.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static String day(int fromToday) {
        return TODAY.plusDays(fromToday).toString();
    }

    /** Ana's visits around today: an online one, a plain one, a running range and an ended one. */
    @Before
    public void seedVisits() throws Exception {
        // Online visit 201 falls on day 3. It has a vehicle of type 3 and one computer, and its
        // "email" field holds a phone number, which the details test reads back under a phone
        // label.
        server.data().getJSONArray("online").put(new JSONObject().put("id", 201).put("visited", "Ana López")
                .put("name", "Raúl").put("lastName", "Mena").put("email", "5598765432").put("reason", "Cotización")
                .put("date", day(3)).put("time", "10:00 a.m.")
                .put("vehicle", new JSONObject().put("brand", "Ford").put("model", "Ranger").put("plates", "XYZ-9")
                        .put("no", 7).put("color", "Rojo").put("type", 3))
                .put("computers", new JSONArray().put(new JSONObject().put("brand", "Acer").put("model", "Swift")
                        .put("no", "SN-1").put("color", "Gris"))));
        // Seeded visit 102 moves to day 4, so it is the plain visit that marks that day.
        visit(102).put("date", day(4));
        // Range visit 202 runs from day 5 to day 7, so days 5, 6 and 7 should all be marked even
        // though no visit starts on day 6.
        server.data().getJSONArray("auto").put(new JSONObject().put("id", 202).put("visited", "Ana López")
                .put("name", "Irma").put("lastName", "Castro").put("email", "irma@correo.mx").put("reason", "Auditoría")
                .put("date", day(5)).put("dateF", day(7)).put("time", "08:00 a.m.").put("timeF", "17:00 p.m."));
        // Range visit 203 ended nine to eight days ago and is only there to sit outside the
        // checked days.
        server.data().getJSONArray("auto").put(new JSONObject().put("id", 203).put("visited", "Ana López")
                .put("name", "Omar").put("lastName", "Paz").put("email", "omar@correo.mx").put("reason", "Curso")
                .put("date", day(-9)).put("dateF", day(-8)).put("time", "09:00 a.m.").put("timeF", "13:00 p.m."));
    }

    /**
     * Logs in as user 1 and taps the label "Calendario". settle() waits for the calendar's fetch
     * of the visits before any cell is read.
     */
    private VisitsScheduleActivity openCalendar() {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        click(home, "Calendario");
        VisitsScheduleActivity calendar = next(home, VisitsScheduleActivity.class);
        settle();
        return calendar;
    }

    /** The calendar's cell for that day, turning to its month as a user would. */
    private static TextView cell(VisitsScheduleActivity screen, String day) {
        // Header child 0 is clicked three times, then child 2 is clicked while no view carries the
        // date as its tag, at most three times. The search therefore always starts from the same
        // offset of whatever month is shown. The result is null if the tag never appeared.
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        for (int month = 0; month < 3; month++) header.getChildAt(0).performClick();
        for (int month = 0; calendar.findViewWithTag(day) == null && month < 3; month++) {
            header.getChildAt(2).performClick();
        }
        return calendar.findViewWithTag(day);
    }

    /**
     * getCompoundDrawables() returns left, top, right, bottom, so index 3 is the drawable under
     * the day number, which is present only on days with a visit.
     */
    private static boolean marked(VisitsScheduleActivity screen, String day) {
        return cell(screen, day).getCompoundDrawables()[3] != null;
    }

    /**
     * The day screen must get back the exact tapped date, which is what catches a day shifted by
     * the time zone.
     */
    private ViewVisitDayActivity openDay(VisitsScheduleActivity screen, String day) {
        cell(screen, day).performClick();
        ViewVisitDayActivity dayView = next(screen, ViewVisitDayActivity.class);
        assertEquals(day, dayView.getIntent().getStringExtra("date"));
        settle();
        return dayView;
    }

    private DetailsScheduleVisitsActivity openRow(ViewVisitDayActivity dayView) {
        clickRow(dayView.findViewById(R.id.activityVisitsScheduleRecyclerView), 0);
        DetailsScheduleVisitsActivity details = next(dayView, DetailsScheduleVisitsActivity.class);
        settle();
        return details;
    }

    /**
     * Month 7 is given as 1 to 12, and pickDate subtracts one for the picker. The confirm button
     * reuses the id dialogButtonLogOut.
     */
    private void reschedule(DetailsScheduleVisitsActivity details, String reason) {
        click(details, "Posponer");
        pickDate(2027, 7, 21);
        pickTime(16, 45);
        ((EditText) latestDialog().findViewById(R.id.tvwReasonSchedule)).setText(reason);
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
    }

    @Test
    public void marksTheVisitDaysAndRefetchesOnResume() throws Exception {
        VisitsScheduleActivity calendar = openCalendar();

        // Day 4 comes from the plain visit, days 5 to 7 from the range and day 3 from the online
        // visit, while day 8 has none.
        for (int offset : new int[]{3, 4, 5, 6, 7}) assertTrue(day(offset), marked(calendar, day(offset)));
        assertFalse(marked(calendar, day(8)));

        // Only the server data changes. Day 8 becoming marked and day 3 clearing proves resuming
        // refetches rather than reusing the old list.
        server.data().getJSONArray("online").getJSONObject(0).put("date", day(8));
        returnTo(calendar);
        settle();
        assertTrue(marked(calendar, day(8)));
        assertFalse(marked(calendar, day(3)));

        // With the server down, the next resume must show the network error text.
        server.stop();
        returnTo(calendar);
        String failed = calendar.getString(R.string.try_again_network_issue);
        waitFor(failed, () -> shows(calendar, failed));
    }

    @Test
    public void aMarkedDayOpensItsVisitsAndReloadsThemOnReturn() throws Exception {
        VisitsScheduleActivity calendar = openCalendar();

        ViewVisitDayActivity online = openDay(calendar, day(3));
        RecyclerView rows = online.findViewById(R.id.activityVisitsScheduleRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        clickRow(rows, 0);
        assertTrue(shows(rows.findViewHolderForAdapterPosition(0).itemView, "Raúl Mena"));
        // Drains the details Intent started by the row tap, so the later getNextStartedActivity
        // sees the add-visit screen.
        shadowOf(online).getNextStartedActivity();

        // Removing the day's only visit and resuming must show the empty-state layout. Putting the
        // visit back must swap the list in again.
        Object raul = server.data().getJSONArray("online").remove(0);
        returnTo(online);
        settle();
        assertTrue(online.findViewById(R.id.activityViewVisitsDayLinearLayoutVisits).isShown());
        server.data().getJSONArray("online").put(raul);
        returnTo(online);
        settle();
        assertTrue(rows.isShown());
        assertFalse(online.findViewById(R.id.activityViewVisitsDayLinearLayoutVisits).isShown());

        // Adding a visit from a day's list passes that same day as "date".
        click(online, "Agregar visita");
        Intent add = shadowOf(online).getNextStartedActivity();
        assertEquals(NewVisitActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(day(3), add.getStringExtra("date"));

        // Day 6 lies inside range 202, so its row shows both end dates and both times rather than
        // a single date.
        ViewVisitDayActivity range = openDay(calendar, day(6));
        RecyclerView autoRows = range.findViewById(R.id.activityVisitsScheduleRecyclerView);
        clickRow(autoRows, 0);
        View row = autoRows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, day(5)));
        assertTrue(shows(row, day(7)));
        assertTrue(shows(row, "08:00 a.m."));
        assertTrue(shows(row, "17:00 p.m."));
    }

    @Test
    public void anEmptyDayAfterTodayOffersToScheduleAVisit() {
        VisitsScheduleActivity calendar = openCalendar();

        // Yesterday may lie outside the months cell() turns through, so it is tapped only when
        // found. The dialog checked next must come from the day-10 tap.
        TextView yesterday = cell(calendar, day(-1));
        if (yesterday != null) yesterday.performClick();
        cell(calendar, day(10)).performClick();
        DialogLogOut question = (DialogLogOut) latestDialog();
        assertNotNull(question);
        assertEquals(calendar.getString(R.string.tittle_dialog_visit_schedule),
                ((TextView) question.findViewById(R.id.dialogTittleLogOut)).getText().toString());
        // Dismissing the question closes it and starts no screen.
        question.findViewById(R.id.dialogButtonDismissLogOut).performClick();
        assertFalse(question.isShowing());
        assertNull(shadowOf(calendar).getNextStartedActivity());

        cell(calendar, day(10)).performClick();
        // Confirming opens the new-visit screen with the tapped date and scheduleDate set to true.
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        NewVisitActivity newVisit = next(calendar, NewVisitActivity.class);
        assertEquals(day(10), newVisit.getIntent().getStringExtra("date"));
        assertTrue(newVisit.getIntent().getBooleanExtra("scheduleDate", false));
    }

    @Test
    public void todayAndDaysEastOfUtcOpenTheTappedDay() throws Exception {
        // Saves whatever default zone was set so finally can restore it for later tests. Tokyo is
        // used because its date can be a day ahead of UTC.
        TimeZone utc = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            LocalDate today = LocalDate.now(ZoneId.of("Asia/Tokyo"));
            // Visit 102 is put on Tokyo's today so that cell is marked and openDay's date check
            // runs on it.
            visit(102).put("date", today.toString());
            VisitsScheduleActivity calendar = openCalendar();

            openDay(calendar, today.toString());

            cell(calendar, today.plusDays(10).toString()).performClick();
            latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
            NewVisitActivity newVisit = next(calendar, NewVisitActivity.class);
            assertEquals(today.plusDays(10).toString(), newVisit.getIntent().getStringExtra("date"));
        } finally {
            TimeZone.setDefault(utc);
        }
    }

    @Test
    public void rowsShownAgainAfterScrollingShowTheirOwnFields() throws Exception {
        // Six online visits on day 12 and six ranges covering days 11 to 13 give 12 rows, as
        // asserted below.
        for (int i = 0; i < 6; i++) {
            server.data().getJSONArray("online").put(new JSONObject().put("id", 210 + i).put("visited", "Ana López")
                    .put("name", "Invitado").put("lastName", "En línea " + i).put("email", "visita" + i + "@correo.mx")
                    .put("reason", "Junta").put("date", day(12)).put("time", "10:00 a.m.")
                    .put("provider", new JSONObject().put("name", "Grupo " + i).put("reason", "Junta")));
            server.data().getJSONArray("auto").put(new JSONObject().put("id", 220 + i).put("visited", "Ana López")
                    .put("name", "Residente").put("lastName", "Rango " + i).put("email", "").put("reason", "Obra")
                    .put("date", day(11)).put("dateF", day(13)).put("time", "08:00 a.m.").put("timeF", "17:00 p.m."));
        }
        RecyclerView rows = openDay(openCalendar(), day(12)).findViewById(R.id.activityVisitsScheduleRecyclerView);
        assertEquals(12, rows.getAdapter().getItemCount());

        // Thirty steps of 300 pixels down and back push rows off screen, so their holders are
        // recycled and bound again.
        for (int step = 0; step < 30; step++) rows.scrollBy(0, 300);
        for (int step = 0; step < 30; step++) rows.scrollBy(0, -300);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int position = rows.getChildAdapterPosition(row);
            // Only positions 0 to 5 are checked, and they must be online rows. Each must show the
            // entry-date block, hide the range block and carry its own email and group name, so a
            // holder that kept range layout or another row's text fails.
            if (position >= 6) continue;
            assertTrue(row.findViewById(R.id.listVisitScheduleLlDateEnter).isShown());
            assertFalse(row.findViewById(R.id.listVisitScheduleLlDateInit).isShown());
            assertTrue(shows(row, "visita" + position + "@correo.mx"));
            assertTrue(shows(row, "Grupo " + position));
        }
    }

    @Test
    public void anOnlineVisitsDetailsCanBeRescheduledAndShared() throws Exception {
        DetailsScheduleVisitsActivity details = openRow(openDay(openCalendar(), day(3)));

        assertEquals("Raúl Mena", text(details, R.id.activityDetailsScheduleVisitName));
        // Visit 201's "email" is shown under a phone-number label. Its vehicle type 3 shows the
        // name_truck text, the computers section is visible and the tools section is hidden.
        assertEquals("Número de teléfono:", text(details, R.id.activityDetailsScheduleTwEmail));
        assertFalse(details.findViewById(R.id.activityDetailsScheduleVisitLlBussinnes).isShown());
        assertEquals(details.getString(R.string.name_truck), text(details, R.id.activityDetailsScheduleTypeVehicle));
        assertTrue(details.findViewById(R.id.activityDataVisitLinearLayoutComputerSch).isShown());
        assertFalse(details.findViewById(R.id.activityDataVisitLinearLayoutToolSch).isShown());

        // An empty reason keeps the dialog open and asks for one. The server is then stopped, so
        // the next save fails and the dialog stays up with the retry text.
        reschedule(details, "");
        Dialog reason = latestDialog();
        waitFor("reason asked", () -> shows(reason.getWindow().getDecorView(), details.getString(R.string.reason_postpone)));
        server.stop();
        ((EditText) reason.findViewById(R.id.tvwReasonSchedule)).setText("Viaje");
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("failed", () -> shows(reason.getWindow().getDecorView(), details.getString(R.string.try_again_failed_postpone)));
        assertTrue(reason.isShowing());

        // startServer builds a new server on a new port with fresh data, so the visits must be
        // seeded again and Login pointed at the new address before the retry succeeds.
        startServer();
        seedVisits();
        configureServer();
        reason.findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("saved", () -> !reason.isShowing());
        assertEquals("2027-07-21", server.data().getJSONArray("online").getJSONObject(0).getString("date"));
        // The details header joins the new date, the of_the text and the time.
        assertEquals("2027-07-21" + details.getString(R.string.of_the) + "16:45", text(details, R.id.activityDetailsScheduleVisitDateTime));

        details.findViewById(R.id.activityDetailsScheduleVisitFAB).performClick();
        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(details).getNextStartedActivity()) != null);
        // The FAB starts a chooser. Its wrapped Intent shares a PNG stream with text ending in the
        // visit's page for id 201.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/VS/index.php?id=201"));
    }

    @Test
    public void autoAndPlainVisitsShowTheirOwnDetails() throws Exception {
        VisitsScheduleActivity calendar = openCalendar();

        DetailsScheduleVisitsActivity auto = openRow(openDay(calendar, day(5)));
        assertEquals("Irma Castro", text(auto, R.id.activityDetailsScheduleVisitName));
        assertEquals(day(5), text(auto, R.id.activityDetailsScheduleVisitDateEnter));
        assertEquals(day(7), text(auto, R.id.activityDetailsScheduleVisitDateExit));
        // A range visit shows its entry and exit dates, joins both times with " a las " and hides
        // the btnS button.
        assertEquals("08:00 a.m. a las 17:00 p.m.", text(auto, R.id.activityDetailsScheduleVisitHour));
        assertFalse(auto.findViewById(R.id.activityDetailsScheduleBtnS).isShown());

        DetailsScheduleVisitsActivity plain = openRow(openDay(calendar, day(4)));
        assertEquals("Sofía Herrera", text(plain, R.id.activityDetailsScheduleVisitName));
        assertEquals("Papelería Central", text(plain, R.id.activityDetailsScheduleVisitBussines));
        reschedule(plain, "Junta");
        // No screen signals this save, so the server's copy of visit 102 is polled instead.
        waitFor("saved", () -> visit(102).optString("date").equals("2027-07-21"));
        assertEquals("16:45", visit(102).getString("time"));
    }
}
