/*
 * Lists visitor names in a RecyclerView with a name filter, and asks for confirmation before
 * assigning a tapped visitor to the current visit. list keeps every visitor, while
 * filteredNameList is what getItemCount, binding and the click handler read. The Filter from
 * getFilter builds a subset of list, and publishResults swaps it in and refreshes the rows. When
 * the user confirms a tap, the adapter calls Request.executeEncrypted with the chosen name and
 * DataVisitActivity.idVisitC. On success the dialog closes and the listener, if one was set, gets
 * onclose.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.DataClass.Visitors;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListViewAdapterVisitors extends RecyclerView.Adapter<ListViewAdapterVisitors.ViewHolder> implements Filterable {
    private List<Visitors> list;
    /**
     * Starts as the same list object as list, so every visitor shows until a filter runs; after
     * that, publishResults replaces it with the filter's result.
     */
    private List<Visitors> filteredNameList;
    private Context vContext;
    /**
     * Optional; while it is null, a successful request only dismisses the dialog.
     */
    private InterfaceClose listener;

    public void setListener(InterfaceClose listener) {
        this.listener = listener;
    }

    public ListViewAdapterVisitors(Context vContext, List<Visitors> list) {
        this.vContext = vContext;
        this.list = list;
        filteredNameList = list;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_list_visitors,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if(holder == null)
        {
            return;
        }

        holder.bindView(position);
        // The handler keeps the position given at bind time and reads filteredNameList at that
        // index on click, so it uses whichever list is current when tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(vContext);
                // vContext must be an AppCompatActivity, because its layout inflater builds the
                // dialog view; any other Context type makes this cast throw.
                View mView = ((AppCompatActivity)vContext).getLayoutInflater().inflate(R.layout.dialog_logout, null);
                mBuilder.setView(mView);
                final AlertDialog alertDialog = mBuilder.create();


                TextView textViewTittle = mView.findViewById(R.id.dialogTittleLogOut);
                Button buttonDismiss = mView.findViewById(R.id.dialogButtonDismissLogOut);
                Button buttonLogOut = mView.findViewById(R.id.dialogButtonLogOut);

                // The title is the sure_asign_visit string followed directly by the name and a
                // question mark, with no space added between them.
                textViewTittle.setText(vContext.getResources().getString(R.string.sure_asign_visit)+filteredNameList.get(position).getNameVisitor()+"?");

                buttonDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                buttonLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uri.encode keeps spaces or '&' in the name from breaking the query; for
                        // example "Ana & Co" becomes "Ana%20%26%20Co". The id is read from the
                        // static DataVisitActivity.idVisitC, so that field must be set before this
                        // dialog is used.
                        Request.executeEncrypted("visit.php", "changeVisitor&name="+Uri.encode(filteredNameList.get(position).getNameVisitor())+"&id="+DataVisitActivity.idVisitC, new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject jsonObject) throws Exception {
                                alertDialog.dismiss();
                                if(listener != null){
                                    listener.onclose();
                                }
                            }

                            @Override
                            public void onError() {
                                // The dialog is not dismissed here, so the user can press confirm
                                // again or dismiss it.
                                Toast toast = Toast.makeText(vContext,vContext.getResources().getString(R.string.try_again_network_issue),Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });


                    }
                });

                // Back press and outside taps do nothing, so the dialog closes only through the
                // dismiss button or a successful request.
                alertDialog.setCancelable(false);
                alertDialog.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredNameList.size();
    }
    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                  String key = charSequence.toString();
                  // This runs on a worker thread, so the shown list is only replaced in
                  // publishResults, on the main thread.
                  List<Visitors> filtered = list;
                  // An empty key restores the full list. Otherwise the match is a case-insensitive
                  // substring test; for example, key "an" keeps "Ana" and "Juan" but drops
                  // "Pedro".
                  if(key.isEmpty()){
                      filtered = list;
                  }else{
                      List<Visitors> lstFiltered = new ArrayList<>();
                      for(Visitors row : list){
                          if(row.getNameVisitor().toLowerCase().contains(key.toLowerCase())){
                              lstFiltered.add(row);
                          }
                          filtered = lstFiltered;

                      }
                  }
                  FilterResults filterResults = new FilterResults();
                  filterResults.values = filtered;
                  return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Unchecked cast; values is always the List<Visitors> set in performFiltering.
                filteredNameList = (List<Visitors>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View layout;
        private TextView name;
        private int position;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            name = layout.findViewById(R.id.listAdapterListVisitorName);
        }
        /**
         * Reads the filtered list, not the full one, so the row text matches the count that
         * getItemCount reports.
         */
        public void bindView(int pos)
        {
            position = pos;
            name.setText(filteredNameList.get(position).getNameVisitor());
        }
    }
}
