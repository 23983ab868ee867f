/*
 * Lists visits in a RecyclerView, one row per Visits item showing the visitor's full name, reason,
 * business, and entry and exit dates. The constructor keeps the caller's list itself, so
 * getItemCount and every bind read that list directly. Tapping a row opens DetailsActivity through
 * the stored context, with the visit's id as a string extra.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.DetailsActivity;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.R;

import java.util.List;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {

    private Context vContext;

    private List<Visits> list;

    /**
     * Overwritten on each row tap, so it holds the id of the last tapped visit as text.
     */
    private String id = "";

    public ListViewAdapter(Context vContext, List<Visits> list) {

        this.vContext = vContext;
        this.list = list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_visit, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,@SuppressLint("RecyclerView") final int position) {
        if (holder == null){
            return;
        }

        holder.bindView(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Concatenating with "" turns the id into a string, and DetailsActivity receives
                // it under the key "idD".
                id = "" + list.get(position).getId();

                Intent intent = new Intent(vContext,DetailsActivity.class);
                intent.putExtra("idD",id);
                vContext.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private View layout;
        private TextView textViewName;
        private TextView textViewReason;
        private TextView textViewBussines;
        private TextView textViewDateEnter;
        private TextView textViewDateExit;

        private String id = "";

        private int position;

        public ViewHolder(View itemView){
            super(itemView);

            this.layout = itemView;

            this.textViewName = layout.findViewById(R.id.listVisitName);
            this.textViewReason = layout.findViewById(R.id.listVisitReasonVisit);
            this.textViewBussines = layout.findViewById(R.id.listVisitBussines);
            this.textViewDateEnter = layout.findViewById(R.id.listVisitDateEnter);
            this.textViewDateExit = layout.findViewById(R.id.listVisitDateExit);

        }

        /**
         * Looks up the item at pos in the adapter's list on each bind, so a reused holder shows
         * the current item's text.
         */
        public void bindView(int pos){

            position = pos;
            // First and last name are joined with one space.
            this.textViewName.setText(list.get(position).getNameVisitor() + " " + list.get(position).getLastNameVisitor());
            this.textViewReason.setText(list.get(position).getReasonVisit());
            this.textViewBussines.setText(list.get(position).getBussines() );
            this.textViewDateEnter.setText(list.get(position).getDateEnter());
            this.textViewDateExit.setText(list.get(position).getDateExit());

        }

    }

}
