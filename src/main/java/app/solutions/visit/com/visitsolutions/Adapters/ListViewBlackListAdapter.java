/*
 * Shows black-listed visitors in a RecyclerView, one row per BlackList entry with the visitor's
 * name. Tapping a row opens a confirmation dialog, and confirming sends a delete request to
 * black_list.php with that entry's id. On success the dialog closes, the hosting activity finishes
 * and a toast reports the removal. vContext must be the AppCompatActivity that holds the list,
 * because it both inflates the dialog and is finished.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.DataClass.BlackList;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import java.util.List;

import org.json.JSONObject;

public class ListViewBlackListAdapter  extends RecyclerView.Adapter<ListViewBlackListAdapter.ViewHolder>{
    private String id = "";
    /**
     * Used by index both to bind rows and to find the tapped entry; it is stored as given, not
     * copied.
     */
    private List<BlackList> list;
    private Context vContext;

    public ListViewBlackListAdapter(Context vContext, List<BlackList> list) {
        this.vContext = vContext;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_listblack,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if(holder == null)
        {
            return;
        }

        holder.bindView(position);

        // Each bind sets a new listener, which replaces the earlier one and keeps the position
        // passed to this bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(vContext);
                View mView = ((AppCompatActivity)vContext).getLayoutInflater().inflate(R.layout.dialog_logout, null);
                mBuilder.setView(mView);
                final AlertDialog alertDialog = mBuilder.create();

                TextView textViewTittle = mView.findViewById(R.id.dialogTittleLogOut);
                Button buttonDismiss = mView.findViewById(R.id.dialogButtonDismissLogOut);
                Button buttonLogOut = mView.findViewById(R.id.dialogButtonLogOut);

                // The title joins sure_black_list, the name, a comma and sure_black_list_2, with
                // no spaces added.
                textViewTittle.setText(vContext.getResources().getString(R.string.sure_black_list)+list.get(position).getNameVisitor()+","+
                        vContext.getResources().getString(R.string.sure_black_list_2));

                buttonDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                buttonLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The request only goes out when the confirm button is pressed. On failure
                        // a toast says so and the dialog stays open.
                        Request.executeEncrypted("black_list.php","delete&id="+list.get(position).getId(), new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject jsonObject) throws Exception {
                                // On success this removes no row; the activity is finished
                                // instead, and the toast is still built from vContext after
                                // finish() is called on it.
                                alertDialog.dismiss();
                                ((AppCompatActivity)vContext).finish();
                                Toast toast = Toast.makeText(vContext,vContext.getResources().getString(R.string.delete_black_list),Toast.LENGTH_SHORT);
                                toast.show();
                              
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(vContext,vContext.getResources().getString(R.string.try_again_network_issue),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

                // setCancelable is never called, so the dialog keeps the default: back press or an
                // outside tap closes it and sends no request.
                alertDialog.show();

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
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            textViewName = layout.findViewById(R.id.adapterListBlackListTwName);
        }
        /**
         * Only the name is shown; the entry's id is read from the list when the delete is
         * confirmed.
         */
        public void bindView(int pos)
        {
            position = pos;
            textViewName.setText(list.get(position).getNameVisitor());
        }
    }
}
