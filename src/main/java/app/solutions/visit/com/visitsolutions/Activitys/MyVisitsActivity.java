/*
 * Screen that lists visits fetched through Visits.loadVisits, switching between a RecyclerView, a
 * progress bar and an empty-state layout. onCreate binds the views and, on Android O and later,
 * deletes a notification channel. onResume reloads the list each time the screen comes back to the
 * foreground, so finds must have run before chargeList. A failed load opens FailedNetwork and
 * closes this screen.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewMyVisitsAdapter;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Service.VSFCMS;

import java.util.List;

public class MyVisitsActivity extends AppCompatActivity {

    private RecyclerView listViewVisits;
    private ListViewMyVisitsAdapter listViewAdapter;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutVisit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visits);

        finds();
        deleteNotifications();
    }

    /**
     * Each call builds a new layout manager and adapter from the returned list, replacing the
     * previous ones instead of updating them. The progress bar is hidden on either outcome.
     */
    private void chargeList(){
        Visits.loadVisits(new Callback<List<Visits>>() {
            @Override
            public void onResult(List<Visits> results) {
                // results must not be null; an empty list shows the empty-state layout instead of
                // the list, and a list hides it again.
                if(!(results.size() == 0)){
                    listViewVisits.setLayoutManager(new LinearLayoutManager(MyVisitsActivity.this));
                    listViewVisits.setHasFixedSize(true);
                    listViewVisits.setVisibility(View.VISIBLE);
                    linearLayoutVisit.setVisibility(View.GONE);

                    listViewAdapter = new ListViewMyVisitsAdapter(MyVisitsActivity.this,results);
                    listViewVisits.setAdapter(listViewAdapter);
                    progressBar.setVisibility(View.GONE);
                }else{
                    listViewVisits.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    linearLayoutVisit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
                startActivity(new Intent(MyVisitsActivity.this, FailedNetwork.class));
                // finish removes this screen, so going back from FailedNetwork does not return
                // here.
                finish();
            }
        });
    }
    private void deleteNotifications(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The manager is cached in a static field on VSFCMS and fetched here only when that
            // field is still unset.
            if (VSFCMS.notificationManager == null)
                VSFCMS.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Kept inside the O check because notification channels exist only from API 26.
            VSFCMS.notificationManager.deleteNotificationChannel("app.solutions.visit.com");
        }
    }
    private void finds(){
        listViewVisits = findViewById(R.id.activityMyVisitsListView);
        progressBar = findViewById(R.id.progressBarHtl);
        linearLayoutVisit = findViewById(R.id.activityMyVisitsLinearLayoutVisits);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the user returns to
        // this screen.
        chargeList();
    }

    //ON CLICK
    public void onClickBackPressed(View view){
        onBackPressed();
    }
}
