/*
 * Shows one visit's full record: the visitor photo, identity, temperature, vehicle, notes, exit
 * times, and lists of companions, computers and tools. setData reads the visit id from the intent
 * extra "idD" and loads the photo from the configured server through Glide. It then calls
 * ModelScan.loadDataDetails and fills the views from the result. Each optional section's container
 * stays hidden unless the loaded data has content for it. The static lists feed three RecyclerView
 * adapters. onClickZoomImage shows the photo in a dialog, and onClickVisitWeb opens
 * DetailsWebActivity for the same id.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterComp;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterCompanion;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterToool;
import app.solutions.visit.com.visitsolutions.DataClass.ModelScan;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {

    private LinearLayout llTemp;
    private LinearLayout llVehicle;
    private LinearLayout llNotes;
    private LinearLayout llOutsideD;
    private LinearLayout llOutsideE;
    private LinearLayout llCompanion;
    private LinearLayout llComputer;
    private LinearLayout llTool;

    /**
     * These lists are static, so their contents outlive the activity and are shared by every
     * instance. The adapters get these same list objects. setData clears each one before refilling
     * it, which keeps a visit from showing the entries of the visit viewed before it.
     */
    public static List<ListViewAdapterComp.Computer> listAdapterComp = new ArrayList<>();
    public static List<ListViewAdapterToool.ListTool> listAdapterT = new ArrayList<>();
    public static List<ListViewAdapterCompanion.Companion> listAdapterCompanionP = new ArrayList<>();

    private RecyclerView rCompanion;
    private RecyclerView rComputer;
    private RecyclerView rTool;

    private ListViewAdapterComp listViewAdapterComp;
    private ListViewAdapterToool listViewAdapterToool;
    private ListViewAdapterCompanion listViewAdapterCompanion;

    private CircleImageView img;

    private TextView id;
    private TextView name;
    private TextView bussines;
    private TextView reasonForVisit;
    private TextView dateTime;
    private TextView brand;
    private TextView model;
    private TextView plates;
    private TextView color;
    private TextView typeVehicle;
    private TextView economicNumber;
    private TextView notes;
    private TextView temperature;
    private TextView outsideDepartment;
    private TextView outsideEnterprise;

    private JSONArray jsonArrayC;
    private JSONArray jsonArrayTool;
    private JSONArray jsonArrayPC;

    private View v;

    private String dataId = "";
    private String getPhotoVisitor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        finds();
        setData();
    }

    /**
     * Nothing is loaded when the activity was started without extras. In that case dataId stays
     * empty and every view keeps its layout default.
     */
    private void setData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            dataId = bundle.getString("idD");
            // The "idD" extra must be a decimal integer string, otherwise parseInt throws. The
            // parsed id is also written into DataVisitActivity.idVisitC, static state that lives
            // outside this activity.
            DataVisitActivity.idVisitC = Integer.parseInt(bundle.getString("idD"));
            getPhotoVisitor = (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + dataId + "_profile_image.JPG";

            // Memory and disk caching are both turned off, so each load fetches the current photo
            // from the server. If the load fails, the generic ic_user drawable is shown instead.
            Glide.with(this).load(getPhotoVisitor)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_user)).into(img);

            ModelScan.loadDataDetails(dataId, new Callback<ModelScan>() {
                @Override
                public void onResult(ModelScan ms) {
                    // Appending "" turns the value into a String. This way setText receives text
                    // rather than a number it would treat as a resource id.
                    id.setText(ms.getId() + "");
                    // The temperature row is shown only when the temperature is anything other
                    // than "-". For "36.5" the row reads "36.5 °C".
                    if (!ms.getTemperature().equals("-")) {
                        llTemp.setVisibility(View.VISIBLE);
                        temperature.setText(ms.getTemperature() + " °C");
                    }
                    name.setText(ms.getNameVisitor() + " " + ms.getLastNameVisitor());
                    bussines.setText(ms.getBussines());
                    reasonForVisit.setText(ms.getReasonForVisit());
                    dateTime.setText(ms.getDate() + " " + ms.getTime());

                    // An empty brand means no vehicle was recorded, so the whole vehicle block,
                    // including model, plates, color, type and economic number, stays hidden.
                    if (!ms.getBrand().isEmpty()) {
                        llVehicle.setVisibility(View.VISIBLE);
                        brand.setText(ms.getBrand());
                        model.setText(ms.getModel());
                        plates.setText(ms.getPlates());
                        color.setText(ms.getColor());

                        // The vehicle type codes map to names: 0 motorcycle, 1 car, 2 van, 3
                        // truck, 4 other. Any other value leaves the type text as it was in the
                        // layout.
                        if (ms.getTypeVehicle() == 0) {
                            typeVehicle.setText(getResources().getString(R.string.name_moto));
                        } else if (ms.getTypeVehicle() == 1) {
                            typeVehicle.setText(getResources().getString(R.string.name_car));
                        } else if (ms.getTypeVehicle() == 2) {
                            typeVehicle.setText(getResources().getString(R.string.name_van));
                        } else if (ms.getTypeVehicle() == 3) {
                            typeVehicle.setText(getResources().getString(R.string.name_truck));
                        } else if (ms.getTypeVehicle() == 4) {
                            typeVehicle.setText(getResources().getString(R.string.name_other));
                        }

                        economicNumber.setText(ms.getEconomicNumber() + "");
                    }

                    if (!ms.getNotes().isEmpty()) {
                        llNotes.setVisibility(View.VISIBLE);
                        notes.setText(ms.getNotes());
                    }

                    // This branch only sets the department exit time text; it does not change the
                    // visibility of llOutsideD.
                    if (!ms.getDateExit().isEmpty()) {
                        outsideDepartment.setText(ms.getDateExit());
                    }

                    if (!ms.getDateOut().isEmpty()) {
                        llOutsideE.setVisibility(View.VISIBLE);
                        outsideEnterprise.setText(ms.getDateOut());
                    }

                    // Each list is cleared whether or not the new visit has entries of that kind.
                    // A visit without companions therefore never inherits the companion rows of
                    // the previous visit.
                    listAdapterCompanionP.clear();

                    if (ms.getJsonArrayCompaniom() != null) {
                        jsonArrayC = ms.getJsonArrayCompaniom();
                        llCompanion.setVisibility(View.VISIBLE);

                        // Keys missing from an entry fall back to optString's empty string and
                        // optInt's 0, so an incomplete entry still produces a row.
                        for (int i = 0; i < jsonArrayC.length(); i++) {
                            JSONObject jsonObject = jsonArrayC.optJSONObject(i);

                            ListViewAdapterCompanion.Companion companion = new ListViewAdapterCompanion.Companion();
                            companion.name = jsonObject.optString("name");
                            companion.temperature = jsonObject.optString("temperature");
                            companion.id = jsonObject.optInt("id");

                            listAdapterCompanionP.add(companion);
                        }

                        // The layout manager and adapter are created only when the array is
                        // present. An absent array leaves the section and its RecyclerView
                        // untouched.
                        rCompanion.setHasFixedSize(true);
                        rCompanion.setLayoutManager(new LinearLayoutManager(DetailsActivity.this));
                        listViewAdapterCompanion = new ListViewAdapterCompanion(DetailsActivity.this, listAdapterCompanionP);
                        rCompanion.setAdapter(listViewAdapterCompanion);
                    }

                    listAdapterComp.clear();
                    if (ms.getJsonArrayComputer() != null) {
                        llComputer.setVisibility(View.VISIBLE);
                        jsonArrayPC = ms.getJsonArrayComputer();

                        for (int i = 0; i < jsonArrayPC.length(); i++) {
                            JSONObject jsonObject = jsonArrayPC.optJSONObject(i);

                            ListViewAdapterComp.Computer c = new ListViewAdapterComp.Computer();
                            c.brand = jsonObject.optString("brand");
                            c.model = jsonObject.optString("model");
                            c.no = jsonObject.optString("no");
                            c.color = jsonObject.optString("color");

                            listAdapterComp.add(c);
                        }

                        rComputer.setHasFixedSize(true);
                        rComputer.setLayoutManager(new LinearLayoutManager(DetailsActivity.this));
                        listViewAdapterComp = new ListViewAdapterComp(DetailsActivity.this, listAdapterComp);
                        rComputer.setAdapter(listViewAdapterComp);
                    }


                    listAdapterT.clear();
                    if (ms.getJsonArrayTools() != null) {
                        llTool.setVisibility(View.VISIBLE);
                        jsonArrayTool = ms.getJsonArrayTools();

                        for (int i = 0; i < jsonArrayTool.length(); i++) {
                            JSONObject jsonObject = jsonArrayTool.optJSONObject(i);

                            ListViewAdapterToool.ListTool lt = new ListViewAdapterToool.ListTool();
                            // The tool's piece number comes from the "no" key, the same key name
                            // that the computer entries use for their number.
                            lt.piece = jsonObject.optString("no");
                            lt.description = jsonObject.optString("description");

                            listAdapterT.add(lt);
                        }

                        rTool.setHasFixedSize(true);
                        rTool.setLayoutManager(new LinearLayoutManager(DetailsActivity.this));
                        listViewAdapterToool = new ListViewAdapterToool(DetailsActivity.this, listAdapterT);
                        rTool.setAdapter(listViewAdapterToool);
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * Must run before setData, because both the Glide call and the load callback write into these
     * views.
     */
    private void finds() {
        llTemp = findViewById(R.id.activityDetailsLlTemp);
        temperature = findViewById(R.id.activityDetailsTemperature);
        img = findViewById(R.id.activityDetailsImg);
        id = findViewById(R.id.activityDetailsId);
        name = findViewById(R.id.activityDetailsName);
        bussines = findViewById(R.id.activityDetailsBussines);
        reasonForVisit = findViewById(R.id.activityDetailsReasonVisit);
        dateTime = findViewById(R.id.activityDetailsDateTime);
        brand = findViewById(R.id.activityDetailsBrand);
        model = findViewById(R.id.activityDetailsModel);
        plates = findViewById(R.id.activityDetailsPlates);
        color = findViewById(R.id.activityDetailsColor);
        typeVehicle = findViewById(R.id.activityDetailsTypeVehicle);
        economicNumber = findViewById(R.id.activityDetailsEconomicNumber);
        notes = findViewById(R.id.activityDetailsNotes);
        outsideDepartment = findViewById(R.id.activityDetailsOutsideTheDepartment);
        outsideEnterprise = findViewById(R.id.activityDetailsOutsideTheEnterprise);

        llVehicle = findViewById(R.id.activityDetailsLinearLayoutVehicle);
        llNotes = findViewById(R.id.activityDetailsLinearLayoutNotes);
        llOutsideD = findViewById(R.id.activityDetailsLinearLayoutOutsideD);
        llOutsideE = findViewById(R.id.activityDetailsLinearLayoutOutsideE);

        llCompanion = findViewById(R.id.activityDetailsLinearLayoutCompanion);
        llComputer = findViewById(R.id.activityDetailsLinearLayoutComputer);
        llTool = findViewById(R.id.activityDetailsLinearLayoutTool);

        rCompanion = findViewById(R.id.activityDetailsCompanion);
        rComputer = findViewById(R.id.activityDetailsComputer);
        rTool = findViewById(R.id.activityDetailsTool);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a dialog around the dialog_zoom_img layout, fills its image with the visitor photo,
     * and gives its back icon the job of dismissing it. A new dialog and view are inflated on
     * every tap.
     */
    public void onClickZoomImage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        v = getLayoutInflater().inflate(R.layout.dialog_zoom_img, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        ImageView imgBack = v.findViewById(R.id.dialogZoomImgBack);
        ImageView imgP = v.findViewById(R.id.dialogZoomImg);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The address is rebuilt from the current Login settings and dataId, so it matches the one
        // setData used unless the server settings changed in between.
        String url = (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + dataId + "_profile_image.JPG";

        Glide.with(this).load(url)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_user)).into(imgP);

        alertDialog.show();
    }

    /**
     * dataId must be numeric, because Integer.valueOf throws on an empty or non-numeric id. The
     * value is unboxed into an int extra "idV", which DetailsWebActivity reads with getInt.
     */
    public void onClickVisitWeb(View view) {
        Intent intent = new Intent(this, DetailsWebActivity.class);
        intent.putExtra("idV", Integer.valueOf(dataId));
        startActivity(intent);
    }
}
