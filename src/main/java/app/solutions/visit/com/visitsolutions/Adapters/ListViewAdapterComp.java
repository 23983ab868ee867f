/*
 * Lists computers in a RecyclerView, binding brand, model, number and color to four text views per
 * row. Computer is a plain holder whose public fields default to empty strings, so a field never
 * set shows as blank. Rows have no click handling.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.R;

import java.util.List;

public class ListViewAdapterComp extends RecyclerView.Adapter<ListViewAdapterComp.ViewHolder> {

    private Context vContext;

    /**
     * The caller's list, read on every bind and count.
     */
    private List<Computer> list;



    public ListViewAdapterComp(Context vContext, List<Computer> list) {

        this.vContext = vContext;
        this.list = list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_visit_computer, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (holder == null){
            return;
        }

        holder.bindView(position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callers fill these public fields directly. There are no accessors or checks.
     */
    public static class Computer{

        public String  brand = "";
        public String  model = "";
        public String  no = "";
        public String color = "";

    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private View layout;
        private TextView brand;
        private TextView model;
        private TextView no;
        private TextView color;

        private int position;

        /**
         * The lint warning is silenced. These ids must be TextViews in list_visit_computer, or the
         * assignments fail when the holder is created.
         */
        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView){
            super(itemView);

            this.layout = itemView;
            this.brand = layout.findViewById(R.id.listVisitComputerBrand);
            this.model = layout.findViewById(R.id.listVisitComputerModel);
            this.no = layout.findViewById(R.id.listVisitComputerNo);
            this.color = layout.findViewById(R.id.listVisitComputerColor);
        }

        /**
         * Copies the four fields of the item at pos into the row's views.
         */
        public void bindView(int pos){

            position = pos;
            this.brand.setText(list.get(position).brand);
            this.model.setText(list.get(position).model);
            this.no.setText(list.get(position).no);
            this.color.setText(list.get(position).color);

        }

    }

}
