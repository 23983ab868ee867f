/*
 * Shows a list of scheduled visits in a RecyclerView and opens a details screen when a row is
 * tapped. Each row is inflated from list_visit_schedule and filled by the ViewHolder's bindView.
 * The holder reads the same list the adapter holds, so adapter and holders share one list. Tapping
 * a row starts DetailsScheduleVisitsActivity with that item's id, online and auto values as
 * extras. ListVisitSchedule is the plain record each row is drawn from. A row switches between a
 * single date and time and a start-to-end range, depending on whether dateI is empty.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.DetailsScheduleVisitsActivity;
import app.solutions.visit.com.visitsolutions.R;

import java.util.List;

public class ListViewVisitsScheduleAdapter extends
        RecyclerView.Adapter<ListViewVisitsScheduleAdapter.ViewHolder>{

    /**
     * Used to build the details Intent and to start the activity when a row is tapped.
     */
    private Context vContext;
    /**
     * Kept by reference, not copied: holders index into it by position and getItemCount reports
     * its size, so changes to it show only after the adapter is notified.
     */
    private List<ListVisitSchedule> list;
    public ListViewVisitsScheduleAdapter(Context context, List<ListVisitSchedule> list){
        vContext = context;
        this.list = list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visit_schedule, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (holder == null){
            return;
        }
        // Fills the row first, then replaces any click listener left from an earlier binding of
        // this recycled view.
        holder.bindView(position);
        // The listener keeps the position given to this bind and reads the list only at click
        // time, so the extras come from whatever item sits at that index when the row is tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receiving screen reads these values by key, so the names id, online and auto
                // must stay in step with it.
                Intent intentSche = new Intent(vContext, DetailsScheduleVisitsActivity.class);
                intentSche.putExtra("id", list.get(position).id);
                intentSche.putExtra("online", list.get(position).online);
                intentSche.putExtra("auto",list.get(position).auto);
                vContext.startActivity(intentSche);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static so that bindView can read the adapter's list. Every view is looked up once in the
     * constructor, so binding a recycled row does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View layout;
        private TextView textViewName, textViewEmail, textViewDate, textViewTime, textViewReason, textViewBussiness,
                twTittle, twDateInit, twDateFin, twTimeI, twTimeF;
        private LinearLayout linearLayoutBussiness, linearLayoutPhone, linearLayoutDate, linearLayoutTime, linearLayoutTimeHour,
                linearLayoutTime2, linearLayoutDateI, linearLayoutDateF;

        /**
         * Index of the item last bound, set at the start of bindView before any list read.
         */
        private int position;
        public ViewHolder(View view) {
            super(view);
            layout = view;
            textViewName = layout.findViewById(R.id.listVisitScheduleName);
            textViewEmail = layout.findViewById(R.id.listVisitSchedulePhoneEmail);
            textViewDate = layout.findViewById(R.id.listVisitScheduleDateEnter);
            textViewTime = layout.findViewById(R.id.listVisitScheduleTimeEnter);
            textViewReason = layout.findViewById(R.id.listVisitScheduleReasonVisit);
            textViewBussiness = layout.findViewById(R.id.listVisitScheduleBussines);
            linearLayoutBussiness = layout.findViewById(R.id.listVisitScheduleLlBussiness);
            linearLayoutPhone = layout.findViewById(R.id.listVisitScheduleLlP);

            twTittle = layout.findViewById(R.id.listVisitScheduleNameTittle);
            twDateInit = layout.findViewById(R.id.listVisitScheduleLlDateInitTw);
            twDateFin = layout.findViewById(R.id.listVisitScheduleLlDateFinTw);
            twTimeI = layout.findViewById(R.id.listVisitScheduleLlTimeInitTw);
            twTimeF = layout.findViewById(R.id.listVisitScheduleLlTimeFinTw);

            linearLayoutDate = layout.findViewById(R.id.listVisitScheduleLlDateEnter);
            linearLayoutTime = layout.findViewById(R.id.listVisitScheduleLlTimeEnter);
            linearLayoutTimeHour = layout.findViewById(R.id.listVisitScheduleLlTimeInit);
            linearLayoutTime2 = layout.findViewById(R.id.listVisitScheduleLlTimeFin);
            linearLayoutDateI = layout.findViewById(R.id.listVisitScheduleLlDateInit);
            linearLayoutDateF = layout.findViewById(R.id.listVisitScheduleLlDateFin);
        }

        public void bindView(int position) {
            this.position = position;
            // Joins name and lastName with one space, so an item with an empty lastName shows its
            // name followed by a trailing space.
            textViewName.setText(list.get(this.position).name + " " +list.get(this.position).lastName);
            // An empty email hides the whole linearLayoutPhone row rather than showing a blank
            // field. Each row shown again is made visible, as a reused view may have hidden it.
            if (!list.get(position).email.isEmpty()){
                linearLayoutPhone.setVisibility(View.VISIBLE);
                textViewEmail.setText(list.get(position).email);
            }else{
                linearLayoutPhone.setVisibility(View.GONE);
            }
            // Set on every bind; for range items these single date and time rows are hidden
            // further down, so this text stays unseen.
            textViewDate.setText(list.get(position).date);
            textViewTime.setText(list.get(position).time);
            textViewReason.setText(list.get(position).reason);
            // Same show-or-hide rule as the email row, keyed on bussiness being empty.
            if (!list.get(position).bussiness.isEmpty()){
                linearLayoutBussiness.setVisibility(View.VISIBLE);
                textViewBussiness.setText(list.get(position).bussiness);
            }else{
                linearLayoutBussiness.setVisibility(View.GONE);
            }
            // A non-empty dateI marks a range item: the start and end date and time rows replace
            // the single date and time rows, and the title is shown. dateF, timeI and timeF are
            // shown as they are, even when empty.
            if (!list.get(position).dateI.isEmpty()){
                linearLayoutTime.setVisibility(View.GONE);
                linearLayoutDate.setVisibility(View.GONE);
                linearLayoutTimeHour.setVisibility(View.VISIBLE);
                linearLayoutDateI.setVisibility(View.VISIBLE);
                linearLayoutDateF.setVisibility(View.VISIBLE);
                linearLayoutTimeHour.setVisibility(View.VISIBLE);
                linearLayoutTime2.setVisibility(View.VISIBLE);
                twDateInit.setText(list.get(position).dateI);
                twDateFin.setText(list.get(position).dateF);
                twTimeI.setText(list.get(position).timeI);
                twTimeF.setText(list.get(position).timeF);
                twTittle.setVisibility(View.VISIBLE);
            } else {
                // Without a range, a reused view goes back to the single date and time rows.
                linearLayoutTime.setVisibility(View.VISIBLE);
                linearLayoutDate.setVisibility(View.VISIBLE);
                linearLayoutTimeHour.setVisibility(View.GONE);
                linearLayoutDateI.setVisibility(View.GONE);
                linearLayoutDateF.setVisibility(View.GONE);
                linearLayoutTime2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One schedule row. Every string defaults to empty rather than null, which lets bindView call
     * isEmpty on email, bussiness and dateI for an item that never set them.
     */
    public static class ListVisitSchedule {
        public int id = 0;
        public String date = "";
        public String time = "";
        public String name = "";
        public String lastName = "";
        public String email = "";
        public String reason = "";
        public String bussiness = "";
        public String dateI = "";
        public String dateF = "";
        public String timeI = "";
        public String timeF = "";
        /**
         * Both flags are only passed on to the details screen as extras; neither is drawn in the
         * row.
         */
        public boolean online = false;
        public boolean auto = false;
    }
}
