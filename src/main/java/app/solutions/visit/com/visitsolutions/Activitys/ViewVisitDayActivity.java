/*
 * Shows the visits booked for one day, given by the "date" extra. setData asks the server for the
 * logged-in user's visits on that date and merges the reply's "online", "visit" and "auto" groups
 * into the shared static list. It then shows either the list or a not-found view. onPause marks
 * the screen, so every later onResume reloads the list, which picks up visits added from the
 * new-visit screen that onClickAddVisit opens.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewVisitsScheduleAdapter;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewVisitDayActivity extends AppCompatActivity {

    private RecyclerView recyclerViewVisitsSchedule;
    private LinearLayout notFound, linearLayoutResult;
    /**
     * The day as received in the extras, passed unchanged to the server query and to
     * NewVisitActivity.
     */
    private String dateF1 = "";
    /**
     * Stays false until the first pause, so the onResume that follows onCreate does not fetch a
     * second time.
     */
    private boolean resume = false;
    private ListViewVisitsScheduleAdapter listViewAdapter;
    /**
     * A reused reference: each loop iteration assigns a new object before adding it, so the list
     * entries are distinct.
     */
    private ListViewVisitsScheduleAdapter.ListVisitSchedule listVisitSchedule;
    /**
     * Public and static, so it is shared by every instance and outlives the activity; each
     * successful response clears and refills it.
     */
    public static List<ListViewVisitsScheduleAdapter.ListVisitSchedule> visitsSchedule = new ArrayList<>();
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_visit_day);

        finds();
        setData();
    }

    private void setData() {

        // Without extras no request is sent and dateF1 stays empty.
        if (getIntent().getExtras() != null) {

            dateF1 = getIntent().getExtras().getString("date");

            // The query carries the name from Login and the date; the reply's "visits" object is
            // read for three arrays below.
            Request.executeEncrypted("visits.php", "get&name=" + Login.Instance().getName() + "&date=" + dateF1, new CallbackRequest() {
                @Override
                public void onResult(JSONObject data) throws Exception {

                    // Clearing first makes a reload replace the entries instead of appending to
                    // them. The list then holds online entries, then visit entries, then auto
                    // entries, each group in the server's order.
                    visitsSchedule.clear();

                    //Online
                    if (data.optJSONObject("visits").optJSONArray("online").length() > 0) {
                        JSONArray jsonArray = data.optJSONObject("visits").optJSONArray("online");

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonData = jsonArray.optJSONObject(i);

                                listVisitSchedule = new ListViewVisitsScheduleAdapter.ListVisitSchedule();

                                // Online entries nest their fields under "visit" and "visitor",
                                // keep the email and are marked online.
                                listVisitSchedule.id = jsonData.optJSONObject("visit").optInt("id");
                                listVisitSchedule.name = jsonData.optJSONObject("visit").optJSONObject("visitor").optString("name");
                                listVisitSchedule.lastName = jsonData.optJSONObject("visit").optJSONObject("visitor").optString("lastName");
                                listVisitSchedule.time = jsonData.optJSONObject("visit").optString("time");
                                listVisitSchedule.date = jsonData.optJSONObject("visit").optString("date");
                                listVisitSchedule.email = jsonData.optJSONObject("visit").optString("email");
                                listVisitSchedule.online = true;
                                // Provider data is optional; without it bussiness and reason keep
                                // the holder's defaults.
                                if(jsonData.optJSONObject("visit").optJSONObject("provider") != null) {
                                    listVisitSchedule.bussiness = jsonData.optJSONObject("visit").optJSONObject("provider").optString("name");
                                    listVisitSchedule.reason = jsonData.optJSONObject("visit").optJSONObject("provider").optString("reason");
                                }

                                visitsSchedule.add(listVisitSchedule);
                            }
                        }
                    }

                    //Visit
                    if (data.optJSONObject("visits").optJSONArray("visit").length() > 0) {
                        JSONArray jsonArray = data.optJSONObject("visits").optJSONArray("visit");

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonData = jsonArray.optJSONObject(i);

                                listVisitSchedule = new ListViewVisitsScheduleAdapter.ListVisitSchedule();

                                // Entries in the "visit" group share the online layout but get an
                                // empty email and online set to false.
                                listVisitSchedule.id = jsonData.optJSONObject("visit").optInt("id");
                                listVisitSchedule.name = jsonData.optJSONObject("visit").optJSONObject("visitor").optString("name");
                                listVisitSchedule.lastName = jsonData.optJSONObject("visit").optJSONObject("visitor").optString("lastName");
                                listVisitSchedule.time = jsonData.optJSONObject("visit").optString("time");
                                listVisitSchedule.date = jsonData.optJSONObject("visit").optString("date");
                                if(jsonData.optJSONObject("visit").optJSONObject("provider") != null) {
                                    listVisitSchedule.bussiness = jsonData.optJSONObject("visit").optJSONObject("provider").optString("name");
                                    listVisitSchedule.reason = jsonData.optJSONObject("visit").optJSONObject("provider").optString("reason");
                                }
                                listVisitSchedule.email = "";
                                listVisitSchedule.online = false;

                                visitsSchedule.add(listVisitSchedule);
                            }
                        }
                    }

                    //Auto
                    if (data.optJSONObject("visits").optJSONArray("auto").length() > 0) {
                        JSONArray jsonArray = data.optJSONObject("visits").optJSONArray("auto");

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonData = jsonArray.optJSONObject(i);

                                listVisitSchedule = new ListViewVisitsScheduleAdapter.ListVisitSchedule();

                                // Auto entries are flat objects with provider fields under their
                                // own keys. "date" fills both date and dateI, the range end comes
                                // from "dateF", "timeI" and "timeF" give the time span, and auto
                                // is set to true.
                                listVisitSchedule.id = jsonData.optInt("id");
                                listVisitSchedule.name = jsonData.optString("name");
                                listVisitSchedule.lastName = jsonData.optString("lastName");
                                listVisitSchedule.date = jsonData.optString("date");
                                listVisitSchedule.bussiness = jsonData.optString("providerName");
                                listVisitSchedule.reason = jsonData.optString("providerReason");
                                listVisitSchedule.dateI = jsonData.optString("date");
                                listVisitSchedule.dateF = jsonData.optString("dateF");
                                listVisitSchedule.timeI = jsonData.optString("timeI");
                                listVisitSchedule.timeF = jsonData.optString("timeF");
                                listVisitSchedule.email = "";
                                listVisitSchedule.auto = true;

                                visitsSchedule.add(listVisitSchedule);
                            }
                        }
                    }

                    // The progress bar is hidden here and in onError, so it disappears after any
                    // response.
                    progressBar.setVisibility(View.GONE);

                    // When all three arrays are empty the not-found layout replaces the list.
                    if (visitsSchedule.size() > 0) {

                        recyclerViewVisitsSchedule.setVisibility(View.VISIBLE);
                        notFound.setVisibility(View.GONE);
                        recyclerViewVisitsSchedule.setHasFixedSize(true);
                        recyclerViewVisitsSchedule.setLayoutManager(new LinearLayoutManager(ViewVisitDayActivity.this));

                        // Each load builds a new adapter over the same static list and attaches
                        // it.
                        listViewAdapter = new ListViewVisitsScheduleAdapter(ViewVisitDayActivity.this, visitsSchedule);
                        recyclerViewVisitsSchedule.setAdapter(listViewAdapter);

                    } else {
                        recyclerViewVisitsSchedule.setVisibility(View.GONE);
                        notFound.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {

                    progressBar.setVisibility(View.GONE);
                    // On error the list and not-found views keep their previous visibility, so a
                    // failed reload leaves the earlier entries on screen.
                    VisitSolutions.UI.message(linearLayoutResult, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                }
            });
        }
    }

    private void finds() {
        // notFound is the empty-state layout; linearLayoutResult serves only as the anchor for the
        // error message.
        notFound = findViewById(R.id.activityViewVisitsDayLinearLayoutVisits);
        recyclerViewVisitsSchedule = findViewById(R.id.activityVisitsScheduleRecyclerView);
        progressBar = findViewById(R.id.progressBarHtl);
        linearLayoutResult = findViewById(R.id.activityVisitsScheduleLinearLayoutVisits);
    }

    /**
     * Layout click handler that behaves like the system back action.
     */
    public void onClickBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Opens NewVisitActivity with this day preset and scheduleDate set to true; when the user
     * returns, onResume reloads the list.
     */
    public void onClickAddVisit(View v) {
        Intent intent = new Intent(this, NewVisitActivity.class);
        intent.putExtra("date", dateF1);
        intent.putExtra("scheduleDate", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only after a pause has happened, such as a return from NewVisitActivity.
        if (resume) {
            setData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause and never cleared, so each resume after the first pause fetches
        // again.
        resume = true;
    }

    /**
     * A second back handler, identical to onClickBackPressed, for layouts that name it onBack.
     */
    public void onBack(View v) {
        onBackPressed();
    }
}
