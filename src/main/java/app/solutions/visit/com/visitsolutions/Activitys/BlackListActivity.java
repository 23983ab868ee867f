/*
 * Shows the blacklist as a vertical RecyclerView with dividers, filled from
 * BlackList.loadBlackList. onCreate binds the views in finds before blaklist runs, because the
 * load callback uses them. A non-empty result gets a ListViewBlackListAdapter and hides the
 * progress bar. An empty result hides the bar and shows the no-results layout instead. A failed
 * load opens FailedNetwork and closes this screen.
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

import app.solutions.visit.com.visitsolutions.Adapters.ListViewBlackListAdapter;
import app.solutions.visit.com.visitsolutions.DataClass.BlackList;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends AppCompatActivity {

    private List<Visits> visits;
    private RecyclerView recyclerViewListBlack;
    private ListViewBlackListAdapter listViewBlackListAdapter;
    private LinearLayout linearLayoutResult;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;

    public BlackListActivity() {
        visits = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        finds();
        blaklist();
    }

    /**
     * The RecyclerView is configured before the request starts, so the adapter can be attached as
     * soon as results arrive.
     */
    private void blaklist() {
        recyclerViewListBlack.setHasFixedSize(true);
        recyclerViewListBlack.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewListBlack.getContext(), DividerItemDecoration.VERTICAL);
        recyclerViewListBlack.addItemDecoration(dividerItemDecoration);
        BlackList.loadBlackList(new Callback<List<BlackList>>() {
            @Override
            public void onResult(List<BlackList> result) {
                // Both branches hide the progress bar, so the spinner never stays up once a result
                // comes back. They differ only in whether the list or the empty-state layout
                // becomes visible.
                if (result.size() != 0) {
                    recyclerViewListBlack.setVisibility(View.VISIBLE);
                    listViewBlackListAdapter = new ListViewBlackListAdapter(BlackListActivity.this, result);
                    recyclerViewListBlack.setAdapter(listViewBlackListAdapter);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    linearLayoutResult.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFail() {
                // finish removes this screen from the back stack, so leaving the failure screen
                // does not return to an unfilled blacklist.
                startActivity(new Intent(BlackListActivity.this, FailedNetwork.class));
                finish();
            }
        });
    }

    private void finds() {
        recyclerViewListBlack = findViewById(R.id.activityBlackListRecyclerView);
        linearLayoutResult = findViewById(R.id.activityBlackListLlResult);
        linearLayout = findViewById(R.id.activityBlackListLl);
        progressBar = findViewById(R.id.progressBarHtl);
    }

}
