/*
 * Lists the user's visits in a RecyclerView, showing each visit's id, full visitor name, business,
 * date, time and profile image. Tapping a row starts DataVisitActivity and passes the visit id as
 * the "idV" string extra. The image URL is built from the Login singleton's server address and SSL
 * flag, and Glide loads it into the row's circular image view on every bind.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewMyVisitsAdapter extends RecyclerView.Adapter<ListViewMyVisitsAdapter.ViewHolder> {
    private String id = "";
    /**
     * Stored by reference and read by index in both bindView and the click handler.
     */
    private List<Visits> list;
    private Context vContext;

    public ListViewMyVisitsAdapter(Context vContext, List<Visits> list) {
        this.vContext = vContext;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_visits,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if(holder == null)
        {
            return;
        }

        holder.bindView(position);

        // The listener keeps the position given to this bind, so a tap opens the visit that was at
        // that index when the row was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns the numeric id into a string, so visit 42 is sent as
                // "42"; the id field is overwritten on every tap.
                id = list.get(position).getId()+"";
                Intent intent = new Intent(vContext, DataVisitActivity.class);
                intent.putExtra("idV", id);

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
        private TextView textViewId;
        private TextView textViewName;
        private TextView textViewBussines;
        private TextView textViewDate;
        private TextView textViewTime;
        private CircleImageView circleImageView;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            textViewId = layout.findViewById(R.id.listVisitId);
            textViewName = layout.findViewById(R.id.listVisitName);
            textViewBussines = layout.findViewById(R.id.listVisitBussines);
            textViewDate = layout.findViewById(R.id.listVisitDate);
            textViewTime = layout.findViewById(R.id.listVisitTime);
            circleImageView = layout.findViewById(R.id.listVisitImageViewProfile);
        }
        public void bindView(int pos)
        {
            position = pos;
            textViewId.setText(list.get(position).getId()+"");
            // First and last name joined with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
            textViewName.setText(list.get(position).getNameVisitor()+" "+list.get(position).getLastNameVisitor());
            textViewBussines.setText(list.get(position).getBussines());
            textViewDate.setText(list.get(position).getDate());
            textViewTime.setText(list.get(position).getTime());


            // profile image is served from the uploads folder as <id>_profile_image.JPG
            Glide.with(vContext)
                    .load((Login.Instance().getSSL() ? "https://" : "http://")+ Login.Instance().getDirectionIP()+"/VS/uploads/"+list.get(pos).getId()+"_profile_image.JPG")
                    .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_user))
                    .into(circleImageView);

        }
    }
}
