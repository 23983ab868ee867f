/*
 * Lists the companions of a visit, showing each one's name, an optional temperature in degrees
 * Celsius, and a round photo. The photo is loaded with Glide from the server's upload folder. Its
 * URL uses https or http according to Login's SSL setting, then the host from getDirectionIP, then
 * /VS/uploads/ and a file name built from visit id and companion id. Memory and disk caches are
 * both skipped, so each bind fetches the image again, with ic_user shown on failure. Tapping the
 * photo opens a dialog with the same kind of image at a larger size. The context must be an
 * AppCompatActivity, because the dialog code casts it to one.
 */
package app.solutions.visit.com.visitsolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewAdapterCompanion extends RecyclerView.Adapter<ListViewAdapterCompanion.ViewHolder> {

    private Context vContext;

    private List<Companion> list;

    public ListViewAdapterCompanion(Context vContext, List<Companion> list) {

        this.vContext = vContext;
        this.list = list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_visit_companiom, parent, false));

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

    public static class Companion{

        public String name = "";
        /**
         * Defaults to "-", so a companion whose temperature was never set shows "- °C". Only an
         * empty string hides the view.
         */
        public String temperature = "-";
        /**
         * id and idVisit both go into the photo file name and default to 0.
         */
        public int id = 0;
        public int idVisit = 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private View layout;
        private TextView nameCompanion;
        private TextView temperatureCompanion;
        private CircleImageView circleImageView;

        private int position;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView){
            super(itemView);

            this.layout = itemView;
            this.nameCompanion= layout.findViewById(R.id.listVisitNameCompanion);
            this.temperatureCompanion= layout.findViewById(R.id.listVisitTemperatureCompanion);
            this.circleImageView = layout.findViewById(R.id.listVisitImageView);
        }

        public void bindView(int pos){
            position = pos;
            this.nameCompanion.setText(list.get(position).name);

            // Logs the photo URL at error level under the tag VS on every bind.
            Log.e("VS","###########################" + "url: " + (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + list.get(position).idVisit + "_" + list.get(position).id + "_companion_image.JPG");

            Glide.with(vContext).load( (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + list.get(position).idVisit + "_" + list.get(position).id + "_companion_image.JPG")
                    .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_user)).into(circleImageView);

            // Only a non-empty temperature makes the view visible and sets its text. An empty one
            // hides it, so a reused row shows no other companion's temperature.
            if(!(list.get(position).temperature).equals("")) {
                temperatureCompanion.setVisibility(View.VISIBLE);
                temperatureCompanion.setText(list.get(position).temperature + " °C");
            } else {
                temperatureCompanion.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, replacing the one a reused holder had before.
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is built fresh on every tap, using the DialogTheme style.
                    AlertDialog.Builder builder = new AlertDialog.Builder(vContext,R.style.DialogTheme);

                    // This cast requires the adapter's context to be an AppCompatActivity, or the
                    // tap throws ClassCastException.
                    LayoutInflater inflater = ((AppCompatActivity) vContext).getLayoutInflater();

                    // Inflated with no parent, since the dialog supplies its own container.
                    View dialogView = inflater.inflate(R.layout.dialog_zoom_img,null);

                    builder.setView(dialogView);

                    final AlertDialog alertDialog = builder.create();

                    ImageView back = dialogView.findViewById(R.id.dialogZoomImgBack);
                    ImageView image = dialogView.findViewById(R.id.dialogZoomImg);

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                        }
                    });

                    // The visit part of this URL comes from the static DataVisitActivity.idVisitC
                    // rather than the row's idVisit. The zoomed image and the row photo name the
                    // same file only when the two values agree.
                    Glide.with(vContext).load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + DataVisitActivity.idVisitC + "_" + list.get(position).id + "_companion_image.JPG")
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_user)).into(image);

                    // The dialog is shown only after both images and the back button are wired,
                    // and the back image dismisses it.
                    alertDialog.show();

                }
            });

        }

    }

}
