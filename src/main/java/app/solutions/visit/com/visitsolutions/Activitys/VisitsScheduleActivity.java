/*
 * Shows a calendar of the signed-in user's visits and lets the user open or schedule visits by
 * tapping a day. Each onResume calls listVisitSchedule. It sends an encrypted request to the
 * server and turns the response's three arrays into EventDay markers in the shared events list,
 * which is then pushed to calendarView. The day-click listener reads the same events list and the
 * calendar field. A tapped day that has a marker opens that day's visits, and an unmarked day from
 * today onward offers a dialog for scheduling a new visit. finds must run before onClickBtns and
 * listVisitSchedule, since both use calendarView.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseData;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitsScheduleActivity extends AppCompatActivity{

    private Loader loader;
    private LinearLayout linearLayoutResult;
    private CalendarView calendarView;
    /**
     * Markers for every fetched visit day. The list is rebuilt on each fetch, and the click
     * listener matches taps against it with Calendar.equals, so a marker counts only when its
     * calendar equals the tapped one.
     */
    List<EventDay> events = new ArrayList<>();

    /**
     * Taken once at construction, then set to the start of today in onClickBtns. It serves as the
     * calendar's minimum date and as the lower bound for tappable days, today included.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Reset on each tap. It becomes true when the tapped day matched a marker, and that stops the
     * scheduling dialog from opening.
     */
    private boolean viewVisit = false;

    /**
     * Starts false, so the first fetch shows a loader. It turns true once that fetch finishes or
     * fails, and later fetches from onResume then run without creating a new loader.
     */
    private boolean resume = false;
    /**
     * Replaced on each tap of an unmarked day. Its close listener refers back to this field to
     * dismiss it.
     */
    private DialogLogOut dialogSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visits_schedule);

        // Must come before onClickBtns, which registers on calendarView and sets its dates.
        finds();

        onClickBtns();

    }

    /**
     * Clears the markers, then requests visits.php for the current login name. In the callback,
     * "online" and "visit" add one marker per entry, while "auto" adds a marker for every day of
     * each range that has not ended yet. setEvents is called after each add, so the calendar
     * always shows the list as built so far.
     */
    private void listVisitSchedule(){
        // Without clearing, each onResume would add the same markers again on top of the old ones.
        events.clear();

        if(!resume){
            loader = new Loader(this);
            loader.show();
        }

        Request.executeEncrypted("visits.php","get&name="+ Login.Instance().getName(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject result) throws Exception {
                // The response must carry a "visits" object holding "online", "visit" and "auto"
                // arrays, because each length is read straight off the opt results.
                if(result.optJSONObject("visits").optJSONArray("online").length() >0) {
                    JSONArray visitOnline = result.optJSONObject("visits").optJSONArray("online");
                    if (visitOnline.length() > 0) {

                        for (int i = 0; i < visitOnline.length(); i++) {
                            JSONObject objectV = visitOnline.optJSONObject(i);
                            // Online visit dates are parsed as year-month-day.
                            SimpleDateFormat formatD = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                try {
                                    date = formatD.parse(objectV.optJSONObject("visit").optString("date")) ;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                final Calendar calendar = Calendar.getInstance();

                            calendar.setTime(date);

                            events.add(new EventDay(calendar, R.drawable.ic_isi_remasterized));
                            calendarView.setEvents(events);

                        }

                    }

                }
                if(result.optJSONObject("visits").optJSONArray("visit").length() >0) {
                    JSONArray visit   = result.optJSONObject("visits").optJSONArray("visit");
                    if(visit.length() > 0) {

                        for (int i = 0; i < visit.length(); i++) {
                            JSONObject objectV = visit.optJSONObject(i);

                            // Entries of the "visit" array use month-day-year order, unlike the
                            // other two arrays.
                            SimpleDateFormat formatD = new SimpleDateFormat("MM-dd-yyyy");
                                Date date = null;
                                try {
                                    date = formatD.parse(objectV.optJSONObject("visit").optString("date")) ;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                final Calendar calendar = Calendar.getInstance();

                            calendar.setTime(date);

                            events.add(new EventDay(calendar, R.drawable.ic_isi_remasterized));
                            calendarView.setEvents(events);

                        }

                    }

                }
                if(result.optJSONObject("visits").optJSONArray("auto").length() > 0){
                    JSONArray schedule   = result.optJSONObject("visits").optJSONArray("auto");
                    if(schedule.length() > 0){
                        for (int i = 0; i < schedule.length(); i++) {
                            JSONObject objectS = schedule.optJSONObject(i);
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Formatting and reparsing the current time drops the time of day,
                                // so today is local midnight and the comparison works on whole
                                // days.
                                final Date today = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                final Date dateF = sdf.parse(objectS.optString("dateF"));
                                // A range is kept only when its end date is today or later. A
                                // range that ended before today adds no marker at all.
                                if(dateF.compareTo(today) >= 0){

                                    Date date = null;
                                    try {
                                        date = sdf.parse(objectS.optString("date")) ;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    final Calendar calendar = Calendar.getInstance();

                                    calendar.setTime(date);

                                    events.add(new EventDay(calendar, R.drawable.ic_isi_remasterized));
                                    calendarView.setEvents(events);
                                    // start and end are only parsed on API level O or higher.
                                    // Below that the loop is skipped, and only the range's first
                                    // day gets a marker.
                                    LocalDate start = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        start = LocalDate.parse(objectS.optString("date"));
                                    }
                                    LocalDate end = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        end = LocalDate.parse(objectS.optString("dateF"));
                                    }

                                    List<LocalDate> totalDates = new ArrayList<>();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // Marks each following day up to and including dateF. For
                                        // a range from day D to D+3, D is marked above and the
                                        // loop adds D+1, D+2 and D+3, giving four markers. When
                                        // date equals dateF the loop does not run and only one
                                        // marker is added.
                                        while (!start.isAfter(end) && !start.equals(end)) {
                                            totalDates.add(start);
                                            start = start.plusDays(1);

                                            final SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                // LocalDate's text form is ISO year-month-day, which
                                                // matches sdfD's pattern.
                                                final Date day = sdfD.parse(""+start);
                                                final Calendar calendarD = Calendar.getInstance();
                                                calendarD.setTime(day);

                                                events.add(new EventDay(calendarD, R.drawable.ic_isi_remasterized));
                                                calendarView.setEvents(events);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
                // loader is non-null only after the first call created it, and later calls dismiss
                // that same instance again.
                if(loader != null) {
                    loader.dismiss();

                    resume = true;
                }
            }

            @Override
            public void onError() {
                if(loader != null) {
                    loader.dismiss();

                    resume = true;
                }
                // On a failed request the loader is closed the same way, and a red snackbar is
                // shown under the results layout.
                VisitSolutions.UI.message(linearLayoutResult, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);//Mensaje de error de conexión con el servidor.
            }
        });
    }

    /**
     * Registers the day-tap handling, then sets the calendar field to the start of today and uses
     * it as both the shown date and the minimum date.
     */
    private void onClickBtns(){

        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {

                // Days before today are ignored.
                if(!(eventDay.getCalendar().getTime().compareTo(calendar.getTime()) < 0)) {
                    viewVisit = false;
                    // Linear scan over the markers. The first match opens ViewVisitDayActivity
                    // with the day as a year-month-day string under "date", and the loop stops
                    // there.
                    for(int i = 0; i < events.size(); i++){
                        if(events.get(i).getCalendar().equals(eventDay.getCalendar())) {
                            viewVisit = true;
                            final Locale locale = Locale.getDefault();
                            final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", locale);
                            // The tapped day is local midnight, so it is formatted in the local zone.
                            formatDate.setTimeZone(TimeZone.getDefault());
                            final long date = eventDay.getCalendar().getTimeInMillis();
                            final String dateF = formatDate.format(new Date(date));

                            final Intent intent = new Intent(VisitsScheduleActivity.this, ViewVisitDayActivity.class);
                            intent.putExtra("date", dateF);
                            startActivity(intent);

                            break;
                        }
                    }
                    // No marker on this day: dialog mode 3 asks whether to schedule. Close code 0
                    // only dismisses it, and any other code opens NewVisitActivity with the date
                    // and the scheduleDate flag.
                    if(!viewVisit) {
                        dialogSchedule = new DialogLogOut(VisitsScheduleActivity.this);
                        dialogSchedule.setLogOut(3);
                        dialogSchedule.show();

                        dialogSchedule.setListener(new InterfaceCloseData() {
                            @Override
                            public void onclose(int code) {
                                if (code == 0) {
                                    dialogSchedule.dismiss();
                                } else {
                                    dialogSchedule.dismiss();
                                    final Locale locale = Locale.getDefault();
                                    final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", locale);
                                    formatDate.setTimeZone(TimeZone.getDefault());
                                    final long date = eventDay.getCalendar().getTimeInMillis();
                                    String dateF = formatDate.format(new Date(date));

                                    SimpleDateFormat formatD = new SimpleDateFormat("yyyy-MM-dd");
                                    Date d = null;
                                    try {
                                        d = formatD.parse(dateF);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    Calendar c = Calendar.getInstance();
                                    c.setTime(d);

                                    final Intent intent = new Intent(VisitsScheduleActivity.this, NewVisitActivity.class);
                                    intent.putExtra("date", dateF);
                                    intent.putExtra("scheduleDate", true);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The listener reads calendar when a tap happens, not when it is registered, so it sees
        // this midnight value even though it is set afterwards.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        try {
            calendarView.setDate(calendar);
            calendarView.setMinimumDate(calendar);

        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }
    }

    private void finds() {
        linearLayoutResult = findViewById(R.id.activityVisitsScheduleLinearLayoutVisits);

        calendarView = findViewById(R.id.calendarView);

    }

    /**
     * Has the signature that a layout's android:onClick attribute needs, and acts like the system
     * back key.
     */
    public void onClickBackPressed(View v) {
        onBackPressed();
    }

    /**
     * The fetch runs on every resume, so visits added in NewVisitActivity appear when the user
     * comes back.
     */
    @Override
    protected void onResume() {
        listVisitSchedule();

        super.onResume();
    }
}
