/*
 * Shows a list of ListTool entries in a RecyclerView, one row per entry with its piece and
 * description text. The RecyclerView calls onCreateViewHolder to inflate list_visit_tools rows,
 * then onBindViewHolder, which passes the position to the holder's bindView so it can fill both
 * text views from the adapter's list.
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

public class ListViewAdapterToool extends RecyclerView.Adapter<ListViewAdapterToool.ViewHolder> {
    /**
     * Stored by reference, not copied, so getItemCount and bindView always read the caller's
     * current list.
     */
    private List<ListTool> list;
    private Context vContext;

    /**
     * Plain row model; both fields start as empty strings, so an entry left unset shows no text.
     */
    public static class ListTool{
        public String piece = "";
        public String description = "";
    }
    public ListViewAdapterToool(Context vContext, List<ListTool> list) {
        this.vContext = vContext;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visit_tools,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if(holder == null)
        {
            return;
        }

        holder.bindView(position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View layout;
        private TextView noP;
        private TextView descrip;
        private int position;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            noP = layout.findViewById(R.id.listVisitToolsPiece);
            descrip= layout.findViewById(R.id.listVisitToolsDesc);
        }
        /**
         * Stores the position and reads the entry at that index from the outer adapter's list; pos
         * must be below list.size().
         */
        public void bindView(int pos)
        {
            position = pos;
            noP.setText(list.get(position).piece);
            descrip.setText(list.get(position).description);
        }
    }
}
