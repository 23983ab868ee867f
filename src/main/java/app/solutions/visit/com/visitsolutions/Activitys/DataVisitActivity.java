/*
 * Shows one visit's details, loaded from the server by the visit id in the launching intent, and
 * lets the user act on it: accept, reject with an optional blacklist entry, start or end the
 * visit, reschedule, share its QR image, or pick another visitor. Each action sends an action
 * string plus the id through Request.executeEncrypted. Starting a visit and returning to the
 * screen both reload the ModelScan details to redraw the button panel. The panel comes from the
 * visit's accept, print and in-office values, using the same three ordered rules each time. When
 * the server config requires QR reading and the visit's isQR is 0, starting or ending goes through
 * the QR scanner instead, after the camera permission is checked.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterComp;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterCompanion;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterToool;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterVisitors;
import app.solutions.visit.com.visitsolutions.DataClass.ModelScan;
import app.solutions.visit.com.visitsolutions.DataClass.Visitors;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;
import app.solutions.visit.com.visitsolutions.Service.VSFCMS;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references and loaded data live in fields that finds and setData fill, so anything touching
 * a view must run after finds in onCreate.
 */
public class DataVisitActivity extends AppCompatActivity {
    private TextView temperature;
    private CircleImageView img;
    private TextView name;
    private TextView id;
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

    private LinearLayout llVehicle;
    private LinearLayout llNotes;
    private Button accept;
    private Button enter;
    private Button exit;
    private LinearLayout llBtns;
    private LinearLayout llfirst;
    private LinearLayout llCompanion;
    private LinearLayout llComputer;
    private LinearLayout llTool;

    private RecyclerView rCompanion;
    private RecyclerView rComputer;
    private RecyclerView rTool;

    private ListViewAdapterCompanion listViewAdapterCompanion;
    private ListViewAdapterComp listViewAdapterComp;
    private ListViewAdapterToool listViewAdapterToool;
    private ListViewAdapterVisitors listViewAdapterVisitors;

    /**
     * The last arrays read from ModelScan; a load replaces one only when the details carry that
     * array.
     */
    private JSONArray jsonArrayC;
    private JSONArray jsonArrayPC;
    private JSONArray jsonArrayTool;

    private CoordinatorLayout coordinatorLayout;
    /**
     * Visit id exactly as the "idV" string extra; it keys detail loads and the photo file name,
     * while idV holds the parsed int for requests.
     */
    private String dataId = "";

    /**
     * Static, so every instance of this screen shares these lists; each load clears them before
     * refilling, so repeated loads don't pile up duplicate rows.
     */
    public static List<ListViewAdapterComp.Computer> listAdapterComp = new ArrayList<>();
    public static List<ListViewAdapterToool.ListTool> listAdapterT = new ArrayList<>();
    public static List<ListViewAdapterCompanion.Companion> listAdapterCompanionP = new ArrayList<>();

    /**
     * The last inflated dialog view; each dialog method overwrites it.
     */
    private View v;
    /**
     * Photo URL built once in setData and reused by onResume to reload the picture.
     */
    private String getPhotoVisitor = "";
    private int idV = 0;
    /**
     * Copied from the loaded details; a value of 0 together with config isQRReader 1 sends start
     * and end through the scanner.
     */
    private int isQR = 0;
    /**
     * Static copy of idV, set on every setData and reset to 0 when another visitor is picked.
     */
    public static int idVisitC = 0;

    /**
     * False until the first onPause, so the first onResume after onCreate skips a reload that
     * setData already started.
     */
    private Boolean resume = false;
    private Boolean visitNotification = false;

    /**
     * Two codes let onRequestPermissionsResult tell whether a grant came from the start flow
     * (scanner mode 1) or the end flow (scanner mode 2).
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_CAMERA_REQUEST_CODE_2 = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_visit);
        // Must come before setData, whose asynchronous callback writes into the views looked up
        // here.
        finds();
        clearNotification();
        setData();
    }

    private void setData() {
        // With no extras nothing loads and the screen keeps its layout defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataId = extras.getString("idV");
            visitNotification = extras.getBoolean("visit", false);
            // The extra must be a decimal integer string; parseInt throws NumberFormatException on
            // null or other text, which would end onCreate.
            idV = Integer.parseInt(dataId);
            idVisitC = idV;
            getPhotoVisitor = (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + dataId + "_profile_image.JPG";
            // Memory and disk caches are both skipped, so a photo replaced on the server under the
            // same name shows up; a failed load falls back to ic_user.
            Glide.with(this)
                    .load(getPhotoVisitor)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_user))
                    .into(img);


            // Passed a null callback, so the reply to this post is not handled here.
            Request.executeEncrypted("visit.php", "servicePost&id=".concat(dataId), null);

            // Asynchronous: the views fill in when onResult runs, and onFail leaves the screen as
            // finds left it.
            ModelScan.loadDataDetails(dataId, new Callback<ModelScan>() {
                @Override
                public void onResult(ModelScan modelScan) {

                    // First and last name joined by one space; the confirm dialogs later read this
                    // text back for their titles.
                    name.setText(modelScan.getNameVisitor() + " " + modelScan.getLastNameVisitor());

                    // Kept for the start and end handlers, which decide on it whether to go
                    // through the scanner.
                    isQR = modelScan.getIsQR();

                    // A "-" temperature leaves the view as it is; anything else shows with a unit,
                    // e.g. "36.5" becomes "36.5 °C".
                    if(!modelScan.getTemperature().equals("-")) {
                        temperature.setVisibility(View.VISIBLE);
                        temperature.setText(modelScan.getTemperature().concat(" °C"));
                    }
                    bussines.setText(modelScan.getBussines());
                    reasonForVisit.setText(modelScan.getReasonForVisit());
                    dateTime.setText(modelScan.getDate() + " " + modelScan.getTime());

                    // An empty brand is taken to mean no vehicle, so the whole vehicle block is
                    // left untouched.
                    if(!modelScan.getBrand().isEmpty()){
                        llVehicle.setVisibility(View.VISIBLE);
                        brand.setText(modelScan.getBrand());
                        model.setText(modelScan.getModel());
                        plates.setText(modelScan.getPlates());
                        color.setText(modelScan.getColor());

                        // Codes 0 to 4 map to moto, car, van, truck and other; any other value
                        // leaves the text unset.
                        if(modelScan.getTypeVehicle() == 0){
                            typeVehicle.setText(getResources().getString(R.string.name_moto));
                        }else if(modelScan.getTypeVehicle() == 1){
                            typeVehicle.setText(getResources().getString(R.string.name_car));
                        }else if(modelScan.getTypeVehicle() == 2){
                            typeVehicle.setText(getResources().getString(R.string.name_van));
                        }else if(modelScan.getTypeVehicle() == 3){
                            typeVehicle.setText(getResources().getString(R.string.name_truck));
                        }else if(modelScan.getTypeVehicle() == 4){
                            typeVehicle.setText(getResources().getString(R.string.name_other));
                        }
                        // String.valueOf turns the economic number into text whatever type the
                        // getter returns.
                        economicNumber.setText(String.valueOf(modelScan.getEconomicNumber()));

                    }
                    if(!modelScan.getNotes().isEmpty()){
                        llNotes.setVisibility(View.VISIBLE);
                        notes.setText(modelScan.getNotes());
                    }

                    // Cleared before the null check, so a reload whose details carry no companions
                    // still empties the shared list.
                    listAdapterCompanionP.clear();
                    if(modelScan.getJsonArrayCompaniom() != null){
                        jsonArrayC = modelScan.getJsonArrayCompaniom();
                        llCompanion.setVisibility(View.VISIBLE);
                        // optString gives "" and optInt gives 0 for a missing key, so an
                        // incomplete entry still makes a row.
                        for (int i = 0; i < jsonArrayC.length(); i++) {
                            JSONObject object = jsonArrayC.optJSONObject(i);
                            ListViewAdapterCompanion.Companion companion = new ListViewAdapterCompanion.Companion();
                            companion.name = object.optString("name");
                            companion.temperature = object.optString("temperature");
                            companion.id = object.optInt("id");
                            listAdapterCompanionP.add(companion);
                        }
                        // A new adapter is built on each load, bound to the freshly filled shared
                        // list.
                        rCompanion.setHasFixedSize(true);
                        rCompanion.setLayoutManager(new LinearLayoutManager(DataVisitActivity.this));
                        listViewAdapterCompanion = new ListViewAdapterCompanion(DataVisitActivity.this, listAdapterCompanionP );
                        rCompanion.setAdapter(listViewAdapterCompanion);
                    }

                    listAdapterComp.clear();
                    if(modelScan.getJsonArrayComputer() != null){
                        llComputer.setVisibility(View.VISIBLE);
                        jsonArrayPC = modelScan.getJsonArrayComputer();
                        for (int i = 0; i < jsonArrayPC.length(); i++) {
                            JSONObject object = jsonArrayPC.optJSONObject(i);
                            ListViewAdapterComp.Computer computer = new ListViewAdapterComp.Computer();
                            computer.brand = object.optString("brand");
                            computer.model = object.optString("model");
                            computer.no = object.optString("no");
                            computer.color = object.optString("color");
                            listAdapterComp.add(computer);
                        }
                        rComputer.setHasFixedSize(true);
                        rComputer.setLayoutManager(new LinearLayoutManager(DataVisitActivity.this));
                        listViewAdapterComp = new ListViewAdapterComp(DataVisitActivity.this, listAdapterComp );
                        rComputer.setAdapter(listViewAdapterComp);
                    }


                    listAdapterT.clear();
                    if(modelScan.getJsonArrayTools() != null){
                        llTool.setVisibility(View.VISIBLE);
                        jsonArrayTool = modelScan.getJsonArrayTools();
                        for (int i = 0; i < jsonArrayTool.length(); i++) {
                            JSONObject object = jsonArrayTool.optJSONObject(i);
                            ListViewAdapterToool.ListTool tool = new ListViewAdapterToool.ListTool();
                            // The tool's piece comes from the same "no" key used for a computer's
                            // number.
                            tool.piece = object.optString("no");
                            tool.description = object.optString("description");
                            listAdapterT.add(tool);
                        }
                        rTool.setHasFixedSize(true);
                        rTool.setLayoutManager(new LinearLayoutManager(DataVisitActivity.this));
                        listViewAdapterToool = new ListViewAdapterToool(DataVisitActivity.this, listAdapterT );
                        rTool.setAdapter(listViewAdapterToool);
                    }

                    // The three rules run in order and a later one can undo an earlier one: accept
                    // 0 with in-office 0 and print 1 first shows llfirst, then the second rule
                    // hides it and shows enter.
                    if(modelScan.getAccept() == 0){
                        llfirst.setVisibility(View.VISIBLE);
                    }
                    // Only an unprinted visit (print other than 1) that is not in office keeps
                    // llfirst from the first rule.
                    if (modelScan.getIntOffice() == 0 && modelScan.getPrint() == 1) {
                        llfirst.setVisibility(View.GONE);
                        llBtns.setVisibility(View.VISIBLE);
                        enter.setVisibility(View.VISIBLE);
                    }
                    // In-office 1 wins over the others and shows exit; on this first load enter
                    // has not been shown yet, so it is not hidden here.
                    if (modelScan.getIntOffice() == 1){
                        llfirst.setVisibility(View.GONE);
                        llBtns.setVisibility(View.VISIBLE);
                        exit.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * Only on API 26 and up, where channels exist; the shared VSFCMS manager is created lazily if
     * nothing has set it yet.
     */
    private void clearNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            if (VSFCMS.notificationManager == null) {
                VSFCMS.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            }
            VSFCMS. notificationManager.deleteNotificationChannel("app.solutions.visit.com");
        }
    }


    /**
     * Plain lookups; the id TextView is not looked up here, so it stays null.
     */
    private void finds() {
        temperature = findViewById(R.id.activityDataVisitTemperature);
        img = findViewById(R.id.activityDataVisitImageViewProfile);
        name = findViewById(R.id.activityDataVisitName);
        bussines = findViewById(R.id.activityDataVisitBussines);
        reasonForVisit = findViewById(R.id.activityDataVisitReasonVisit);
        dateTime = findViewById(R.id.activityDataVisitDateTime);

        brand = findViewById(R.id.activityDataVisitBrand);
        model = findViewById(R.id.activityDataVisitModel);
        plates = findViewById(R.id.activityDataVisitPlates);
        color = findViewById(R.id.activityDataVisitColor);
        typeVehicle = findViewById(R.id.activityDataVisitTypeVehicle);
        economicNumber = findViewById(R.id.activityDataVisitEconomicNumber);
        notes = findViewById(R.id.activityDataVisitNotes);

        llVehicle = findViewById(R.id.activityDataVisitLinearLayoutVehicle);
        llNotes = findViewById(R.id.activityDataVisitLinearLayoutNotes);
        accept = findViewById(R.id.activityDataVisitBtnAccept);
        enter = findViewById(R.id.activityDataVisitBtnEnter);
        exit = findViewById(R.id.activityDataVisitBtnExit);
        llBtns = findViewById(R.id.activityDataVisitLinearLayoutBtns);
        llfirst = findViewById(R.id.activityDataVisitLinearLayoutFirst);

        llCompanion = findViewById(R.id.activityDataVisitLinearLayoutCompanionActivity);
        llComputer = findViewById(R.id.activityDataVisitLinearLayoutComputer);
        llTool = findViewById(R.id.activityDataVisitLinearLayoutTool);

        rCompanion = findViewById(R.id.activityDataVisitCompanionRecyclerV);
        rComputer = findViewById(R.id.activityDataVisitComputer);
        rTool = findViewById(R.id.activityDataVisitTool);

        coordinatorLayout = findViewById(R.id.activityDataVisitCoordinator);
    }

    /**
     * Sends the int id under "idVS"; on return, onResume checks ScheduleActivity.schedule.
     */
    public void onClickSchedule(View view) {
        Intent intent = new Intent(DataVisitActivity.this, ScheduleActivity.class);
        intent.putExtra("idVS", idV);
        startActivity(intent);
    }

    /**
     * The config is fetched on every tap, so a server change to QR reading applies without
     * restarting the app.
     */
    public void onClickEnter(View view) {
        final Loader loader = new Loader(DataVisitActivity.this);
        loader.show();
        Request.executeEncrypted("config.php", "get" , new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                 /* QR Compulsory **/
                if ((response.optJSONObject("config").optInt("isQRReader") == 1) && (isQR == 0)){
                    // Reached only when config isQRReader is 1 and isQR is 0; any other pair, such
                    // as isQRReader 1 with isQR 1, gets the confirm dialog. Below API 23
                    // permissions are granted at install, so the else launches the scanner
                    // directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // The loader is closed before the permission prompt or the scanner takes
                        // the screen.
                        loader.dismiss();
                        int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            // On a grant, onRequestPermissionsResult opens the scanner with mode 1
                            // for this request code.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                        }else {
                            Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                            // Mode 1 marks a start and 2 an end; the same values are sent after a
                            // permission grant.
                            intent.putExtra("idSc", 1);
                            intent.putExtra("idV", idV);
                            startActivity(intent);
                        }
                    }else {
                        loader.dismiss();
                        Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                        intent.putExtra("idSc", 1);
                        intent.putExtra("idV", idV);
                        startActivity(intent);
                    }

                }else {
                    // In this branch the loader stays up behind the dialog, so the dialog's two
                    // buttons must close it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DataVisitActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.dialog_logout, null);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();

                    TextView tittle = view.findViewById(R.id.dialogTittleLogOut);
                    Button dismiss = view.findViewById(R.id.dialogButtonDismissLogOut);
                    // This local accept is the dialog's button and hides the activity's accept
                    // field inside this block.
                    Button accept = view.findViewById(R.id.dialogButtonLogOut);


                    // The title is the resource text followed by the shown name and "?", so the
                    // resource string carries its own trailing space if it needs one.
                    tittle.setText(getResources().getString(R.string.sure_start_visit) + name.getText().toString() + "?");

                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling also closes the loader left showing since the tap.
                            loader.dismiss();
                            alertDialog.dismiss();
                        }
                    });
                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // The dialog is gone but the loader stays until the reply arrives.
                            Request.executeEncrypted("visit.php", "officeInt&id=" + idV, new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject response) throws Exception {
                                    loader.dismiss();
                                    // Reloads the details so the panel reflects the started visit;
                                    // a failed reload leaves the old buttons in place.
                                    ModelScan.loadDataDetails(dataId, new Callback<ModelScan>() {
                                        @Override
                                        public void onResult(ModelScan modelScan) {
                                            Toast.makeText(DataVisitActivity.this, "Tu cita a comenzado", Toast.LENGTH_SHORT).show();
                                            if(modelScan.getAccept() == 0){
                                                llfirst.setVisibility(View.VISIBLE);
                                            }
                                            if (modelScan.getIntOffice() == 0 && modelScan.getPrint() == 1) {
                                                llfirst.setVisibility(View.GONE);
                                                llBtns.setVisibility(View.VISIBLE);
                                                enter.setVisibility(View.VISIBLE);
                                            }
                                            if (modelScan.getIntOffice() == 1){
                                                llfirst.setVisibility(View.GONE);
                                                llBtns.setVisibility(View.VISIBLE);
                                                // Unlike the first load, enter is hidden here
                                                // because it was showing when the visit was started.
                                                enter.setVisibility(View.GONE);
                                                exit.setVisibility(View.VISIBLE);
                                            }

                                        }
                                        @Override
                                        public void onFail() {

                                        }
                                    });

                                }
                                @Override
                                public void onError() {
                                    loader.dismiss();
                                    VisitSolutions.UI.message(coordinatorLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                                }
                            });
                        }
                    });

                    // Back or an outside tap can't close it, which would otherwise leave the
                    // loader showing with no way to dismiss it.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }



            }
            @Override
            public void onError() {
                loader.dismiss();
                VisitSolutions.UI.message(coordinatorLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same path as onClickEnter with mode 2, request code 101 and the officeOut action, but
     * success closes the screen instead of reloading.
     */
    public void onClickExit(View view) {
        final Loader loader = new Loader(DataVisitActivity.this);
        loader.show();
        Request.executeEncrypted("config.php", "get" , new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                 /* QR Compulsory **/
                if ((response.optJSONObject("config").optInt("isQRReader") == 1) && (isQR == 0)){
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        loader.dismiss();
                        int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            // On a grant, onRequestPermissionsResult opens the scanner with mode 2
                            // for this request code.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE_2);
                        }else {

                            Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                            intent.putExtra("idSc", 2);
                            intent.putExtra("idV", idV);
                            startActivity(intent);
                        }
                    }else {
                        loader.dismiss();
                        Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                        intent.putExtra("idSc", 2);
                        intent.putExtra("idV", idV);
                        startActivity(intent);
                    }

                }else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DataVisitActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.dialog_logout, null);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();

                    TextView tittle = view.findViewById(R.id.dialogTittleLogOut);
                    Button dismiss = view.findViewById(R.id.dialogButtonDismissLogOut);
                    Button accept = view.findViewById(R.id.dialogButtonLogOut);

                    tittle.setText(getResources().getString(R.string.sure_end_visit) + name.getText().toString() + "?");

                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loader.dismiss();
                            alertDialog.dismiss();
                        }
                    });
                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Request.executeEncrypted("visit.php", "officeOut&id=" + idV, new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject response) throws Exception {
                                    loader.dismiss();
                                    Toast.makeText(DataVisitActivity.this, getResources().getString(R.string.visit_end_success), Toast.LENGTH_SHORT).show();
                                    // Nothing is reloaded, since the screen closes once the visit
                                    // has ended.
                                    finish();
                                }
                                @Override
                                public void onError() {
                                    loader.dismiss();
                                    VisitSolutions.UI.message(coordinatorLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                                }
                            });
                        }
                    });

                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }

            }
            @Override
            public void onError() {
                loader.dismiss();
                VisitSolutions.UI.message(coordinatorLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, because setData already started the first load.
        if (resume) {
            // The scanner and schedule screens leave static flags to tell this screen to close.
            // Each flag is reset before finishing so it cannot close the next instance as well;
            // the alert's schedule flag, set by the same reschedule, is reset with it.
            // finish() does not return early, so the reload below still runs.
            if(ScanQrActivity.outState == 1){
                ScanQrActivity.outState = 0;
                finish();
            }
            if(ScheduleActivity.schedule){
                ScheduleActivity.schedule = false;
                NotificationLockedActivity.scheduleN = false;
                finish();
            }
            // The reload picks up changes made on other screens, e.g. a new date and time after
            // rescheduling, plus the photo.
            ModelScan.loadDataDetails(dataId, new Callback<ModelScan>() {
                @Override
                public void onResult(ModelScan modelScan) {
                    Glide.with(DataVisitActivity.this)
                            .load(getPhotoVisitor)
                            .apply(new RequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .error(R.drawable.ic_user))
                            .into(img);
                    dateTime.setText(modelScan.getDate() + " " + modelScan.getTime());
                    if(modelScan.getAccept() == 0){
                        llfirst.setVisibility(View.VISIBLE);
                    }
                    if (modelScan.getIntOffice() == 0 && modelScan.getPrint() == 1) {
                        llfirst.setVisibility(View.GONE);
                        llBtns.setVisibility(View.VISIBLE);
                        enter.setVisibility(View.VISIBLE);
                    }
                    if (modelScan.getIntOffice() == 1){
                        llfirst.setVisibility(View.GONE);
                        llBtns.setVisibility(View.VISIBLE);
                        // Enter is hidden so a visit that entered while the user was away shows
                        // only exit.
                        enter.setVisibility(View.GONE);
                        exit.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFail() {}
            });
        }

    }

    /**
     * Accepts the visit, then closes the screen shortly after the server confirms.
     */
    public void onClickAccept(View view) {
        // Disabled at once so repeated taps can't send more requests while one is pending; only an
        // error turns it back on.
        accept.setEnabled(false);
        final Loader loader = new Loader(DataVisitActivity.this);
        loader.show();
        Request.executeEncrypted("visit.php", "accept&id=".concat(String.valueOf(idV)), new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                loader.dismiss();
                // The snackbar is shown from the tapped button, which is still attached while the
                // screen stays open.
                VisitSolutions.UI.message(view, getResources().getString(R.string.visit_accept), Color.rgb(0, 200, 83), Color.WHITE, Snackbar.LENGTH_SHORT);
                // The 3000 ms delay leaves the green message visible before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }

            @Override
            public void onError() {
                loader.dismiss();
                // Re-enabled so the user can retry after a network failure.
                accept.setEnabled(true);
                VisitSolutions.UI.message(view, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on onResume reloads, since the user may come back after changing the visit
        // elsewhere.
        resume = true;
        NotificationLockedActivity.notification = false;
    }

    /**
     * Rejects the visit with a typed reason, then asks whether to blacklist the visitor; either
     * answer closes the screen unless the blacklist request fails.
     */
    public void onClickReject(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataVisitActivity.this);
        // Overwrites v, the shared dialog view field.
        v = getLayoutInflater().inflate(R.layout.dialog_reason_sch_rej, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        final Button dismiss = v.findViewById(R.id.dialogButtonDismissLogOut);
        // Local button that hides the activity's accept field in this method.
        final Button accept = v.findViewById(R.id.dialogButtonLogOut);
        TextView tittle = v.findViewById(R.id.tvwTittleReasonSchRej);
        final EditText reason = v.findViewById(R.id.tvwReasonSchedule);
        final LinearLayout linearLayout = v.findViewById(R.id.dialogConfigurationLinearLayout);
        tittle.setText(getResources().getString(R.string.tittle_dialog_reject));

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so the rejection is sent once; an error turns it back on.
                accept.setEnabled(false);
                // The reason is encoded, so an '&' or '=' in it stays in the note.
                Request.executeEncrypted("visit.php", "accessNoGrant&id=" + idV + "&note=" + Uri.encode(reason.getText().toString()), new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject response) throws Exception {
                        // The reason dialog closes only after the server confirms, so on an error
                        // the typed reason is still there to resend.
                        alertDialog.dismiss();

                        AlertDialog blackListDialog = new AlertDialog.Builder(DataVisitActivity.this).create();
                        blackListDialog.setTitle(getResources().getString(R.string.add_black_list));
                        blackListDialog.setMessage(getResources().getString(R.string.subtittle_add_black_list));
                        blackListDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new loader per tap, closed by either reply.
                                        final Loader loader = new Loader(DataVisitActivity.this);
                                        loader.show();
                                        // Sends the logged-in user's id, the visitor name as
                                        // shown, and the user's own name; both names are encoded
                                        // like the reason.
                                        Request.executeEncrypted("black_list.php", "add&id=" + Login.Instance().getId() + "&visitor=" + Uri.encode(name.getText().toString()) + "&visited=" + Uri.encode(Login.Instance().getName()), new CallbackRequest() {
                                            @Override
                                            public void onResult(JSONObject response) throws Exception {
                                                loader.dismiss();
                                                alertDialog.dismiss();
                                                finish();
                                            }

                                            @Override
                                            public void onError() {
                                                loader.dismiss();
                                                // The reason dialog is gone by now, so the message shows on the screen.
                                                VisitSolutions.UI.message(coordinatorLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                });
                        blackListDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining still closes the screen, since the rejection
                                        // was already sent.
                                        finish();
                                    }
                                });
                        blackListDialog.show();
                    }
                    @Override
                    public void onError() {
                        accept.setEnabled(true);
                        // Shown inside the reason dialog's layout, which is still open at this
                        // point.
                        VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Opens the visitor photo in a dialog styled by DialogTheme, with a back icon that closes it.
     */
    public void onClickBackZoomImg(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataVisitActivity.this, R.style.DialogTheme);
        v = getLayoutInflater().inflate(R.layout.dialog_zoom_img, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        ImageView back = v.findViewById(R.id.dialogZoomImgBack);
        // Local image view in the dialog; it hides the img field of the screen.
        ImageView img = v.findViewById(R.id.dialogZoomImg);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Built from the same parts as getPhotoVisitor, with caches off, so the zoomed photo
        // matches the server copy.
        Glide.with(DataVisitActivity.this)
                .load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + dataId + "_profile_image.JPG")
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_user))
                .into(img);

        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the visit's QR image as a bitmap, then offers it with a text and link through the
     * system chooser. If the download fails nothing is shared, since only onResourceReady is
     * overridden.
     */
    public void onClickShare(View view) {
        Glide.with(DataVisitActivity.this)
                .asBitmap()
                .load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/QR.php/?id=" + idV)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Replaces the process VM policy with a freshly built one before the
                        // shared image URI is handed to another app.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Typed as the PNG that getLocalBitmapUri writes, so targets take the QR
                        // image; the text goes with it.
                        sendIntent.setType("image/png");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, VisitSolutions.getLocalBitmapUri(resource));
                        // The text is the user resource, the user's name, the message, a newline,
                        // then the visit's index.php link carrying the id.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.the_user) + Login.Instance().getName() + " " + getResources().getString(R.string.share_visit_message) + "\n" + (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()+"/VS/index.php?id=" + idV);
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                });

    }
    /**
     * Lists visitors to pick from with a search box; picking one, through the adapter's close
     * listener, closes this screen.
     */
    public void onClickChangeVisitor (View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(DataVisitActivity.this);
        v = getLayoutInflater().inflate(R.layout.dialog_select_visitor, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        SearchView searchView = v.findViewById(R.id.search_view);
        final RecyclerView recyclerView = v.findViewById(R.id.dialogSelectVisitorContactsList);

        // Loaded asynchronously while the dialog is already showing.
        Visitors.loadVisitor(new Callback<List<Visitors>>() {
            @Override
            public void onResult(List<Visitors> results) {
                // An empty list leaves the recycler without an adapter, so the dialog stays blank.
                if(results.size() > 0){
                    recyclerView.setLayoutManager(new LinearLayoutManager(DataVisitActivity.this));
                    recyclerView.setHasFixedSize(true);
                    listViewAdapterVisitors = new ListViewAdapterVisitors(DataVisitActivity.this, results);
                    listViewAdapterVisitors.setListener(new InterfaceClose() {
                        @Override
                        public void onclose() {
                            alertDialog.dismiss();
                            idVisitC = 0;
                            finish();

                        }
                    });
                    recyclerView.setAdapter(listViewAdapterVisitors);
                }
            }
            @Override
            public void onFail() {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The null check covers typing before the list has loaded; the adapter field is
                // set again on each load, so an earlier dialog's adapter can linger until then.
                if (listViewAdapterVisitors != null) {
                    listViewAdapterVisitors.getFilter().filter(query);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                if (listViewAdapterVisitors != null) {
                    listViewAdapterVisitors.getFilter().filter(query);
                }
                return false;
            }
        });

        alertDialog.show();
    }

    /**
     * Resumes the start or end flow after the camera prompt, choosing the scanner mode from the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == MY_CAMERA_REQUEST_CODE){
            // An empty result array means the request was interrupted, which is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                intent.putExtra("idSc", 1);
                intent.putExtra("idV", idV);
                startActivity(intent);
            }else {
                // On denial the scanner does not open and the user gets a long toast.
                Toast.makeText(this,"Es importante aceptar los permisos de la camara, para un funcionamiento adecuado", Toast.LENGTH_LONG).show();
            }

        }else if(requestCode == MY_CAMERA_REQUEST_CODE_2){
            // The end flow gets mode 2, matching onClickExit.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(DataVisitActivity.this, ScanQrActivity.class);
                intent.putExtra("idSc", 2);
                intent.putExtra("idV", idV);
                startActivity(intent);
            }else {
                Toast.makeText(this,"Es importante aceptar los permisos de la camara, para un funcionamiento adecuado", Toast.LENGTH_LONG).show();
            }
        }
    }
}
