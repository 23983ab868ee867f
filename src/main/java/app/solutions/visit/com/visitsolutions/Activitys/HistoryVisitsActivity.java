/*
 * Lists past visits in a vertical RecyclerView with dividers, loaded through
 * Visits.loadVisitsHistory. finds binds the views and fixes the list size before loadDataHistory
 * attaches the layout manager and starts the request. A non-empty result gets a ListViewAdapter.
 * An empty result reveals the empty-state layout. A failure replaces this screen with
 * FailedNetwork.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapter;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.R;

import java.util.List;

public class HistoryVisitsActivity extends AppCompatActivity {

    private RecyclerView listViewVisits;

    private ListViewAdapter listViewAdapter;
    private LinearLayout linearLayoutVisit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_visits);
        finds();
        loadDataHistory();
    }

    private void loadDataHistory() {
        // The layout manager and divider are set before the request, so the adapter can be
        // attached directly in the callback.
        listViewVisits.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listViewVisits.getContext(), DividerItemDecoration.VERTICAL);
        listViewVisits.addItemDecoration(dividerItemDecoration);

        Visits.loadVisitsHistory(new Callback<List<Visits>>() {
            @Override
            public void onResult(List<Visits> result) {
                // The progress bar is hidden in both branches; only the list or the empty-state
                // layout is made visible.
                if (result.size() != 0) {
                    listViewVisits.setVisibility(View.VISIBLE);
                    listViewAdapter = new ListViewAdapter(HistoryVisitsActivity.this, result);
                    listViewVisits.setAdapter(listViewAdapter);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    linearLayoutVisit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
                // finish keeps this unfilled screen from reappearing when the user leaves
                // FailedNetwork.
                startActivity(new Intent(HistoryVisitsActivity.this, FailedNetwork.class));
                finish();
            }
        });
    }

    private void finds() {
        listViewVisits = findViewById(R.id.activityHistoryListView);
        listViewVisits.setHasFixedSize(true);
        progressBar = findViewById(R.id.progressBarHtl);
        linearLayoutVisit = findViewById(R.id.activityHistoryLinearLayoutVisits);
    }

    /**
     * Lets a view in the layout trigger the same back navigation as the system back button.
     */
    public void onClickBackPressed(View view) {
        onBackPressed();
    }
}
