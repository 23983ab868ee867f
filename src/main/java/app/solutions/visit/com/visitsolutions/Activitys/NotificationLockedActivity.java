/*
 * Shows an incoming visit over the lock screen and lets the user answer it. On creation it binds
 * the views, sets window flags that wake the device and show above the keyguard, and deletes two
 * notification channels. If the intent flag "notificationLocked" is true, it asks the server for
 * the user's visits, picks the first one not yet accepted, loads its details, fills the screen and
 * starts a ring or vibration that depends on the ringer mode. That alert (timer, media player,
 * vibrator) is state shared by every handler, and each one stops it before acting. The chosen id
 * idVN feeds every request and URL the handlers build, and static flags and lists are shared with
 * other classes.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterComp;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterCompanion;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterToool;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterVisitors;
import app.solutions.visit.com.visitsolutions.DataClass.ModelScan;
import app.solutions.visit.com.visitsolutions.DataClass.Visitors;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.PrincipalActivity;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;
import app.solutions.visit.com.visitsolutions.Service.NotificationListenerExampleService;
import app.solutions.visit.com.visitsolutions.Service.VSFCMS;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationLockedActivity extends AppCompatActivity {

    /**
     * Root view of the dialog layout inflated most recently; the reject, zoom and change-visitor
     * handlers each overwrite it.
     */
    private View v;
    private FloatingActionButton fabShare;
    private CircleImageView img;
    private TextView name, bussines, reasonForVisit, dateTime, brand, model, plates, color, typeVehicle, economicNumber, notes;
    private LinearLayout llVehicle,llNotes,llfirst,llCompanion,llComputer,llTool, llBtns;
    private Button accept;
    /**
     * getPhotoVisitor receives the profile image URL once the visit list arrives in setData.
     */
    private String dataId = "", getPhotoVisitor = "";
    private int idV = 0;
    /**
     * Arrays taken from the last loaded visit details, one each for companions, computers and
     * tools.
     */
    private JSONArray jsonArrayC, jsonArrayPC, jsonArrayTool;
    private RecyclerView rCompanion, rComputer, rTool;
    private ListViewAdapterCompanion listViewAdapterCompanion;
    private ListViewAdapterComp listViewAdapterComp;
    private ListViewAdapterToool listViewAdapterToool;
    /**
     * These three lists are static, so every instance shares them. Each details load clears and
     * refills them, and each new adapter is built over these same list objects.
     */
    public static List<ListViewAdapterComp.Computer> listAdapterComp = new ArrayList<>();
    public static List<ListViewAdapterToool.ListTool> listAdapterT =  new ArrayList<>();
    public static List<ListViewAdapterCompanion.Companion> listAdapterCompanionP = new ArrayList<>();
    /**
     * Created only in normal ringer mode, so it stays null in silent and vibrate mode; every stop
     * path checks it for that reason.
     */
    private MediaPlayer mediaPlayer;
    private ListViewAdapterVisitors listViewAdapterVisitors;
    /**
     * Copied from the intent extra; only when true does setData contact the server.
     */
    private boolean notificationLocked = false;
    /**
     * Assigned only after the visit details arrive, so it is null until then.
     */
    private Vibrator vibrator;
    /**
     * Id of the visit this screen answers. It stays 0 until the visit list arrives, and also when
     * no visit in that list is unaccepted.
     */
    private int idVN = 0;
    /**
     * Built with the activity, so its thread exists from the start. Stop paths cancel it and then
     * set it to null, because a cancelled Timer cannot schedule again and later checks must skip
     * it.
     */
    private Timer timer = new Timer();
    /**
     * notification turns true once a visit's details are on screen; onResume reads scheduleN and
     * resets it.
     */
    public static boolean notification = false, scheduleN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_locked);

        // Views are bound first because the asynchronous callbacks in setData write into them.
        finds();
        permissionLocked();
        clearNotification();
        setData();
    }

    /**
     * Two chained requests fill the screen: the visit list gives idVN, and then ModelScan loads
     * that visit's details. Nothing shows and no alert starts unless the intent carries
     * notificationLocked = true.
     */
    private void setData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // getBoolean yields false when the extra is absent, so a plain launch leaves the
            // screen empty.
            notificationLocked = bundle.getBoolean("notificationLocked");
            if (notificationLocked){
                // Asks for the visits of the logged-in user, identified by the name stored in
                // Login.
                Request.executeEncrypted("visit.php", "service=" + Login.Instance().getName(), new CallbackRequest() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onResult(JSONObject data) throws Exception {

                        // Walks the visits in server order and keeps the first whose accept is 0.
                        // optInt also gives 0 when the key is missing, so a visit without that key
                        // counts as unaccepted.
                        JSONArray array = data.optJSONArray("visits");
                        for (int i=0; i<array.length(); i++){

                            JSONObject object = array.optJSONObject(i);
                            if (object.optJSONObject("visit").optInt("accept") == 0){
                                idVN = object.optJSONObject("visit").optInt("id");
                                break;
                            }
                        }

                        // The share button appears only on this locked-notification path.
                        fabShare.setVisibility(View.VISIBLE);
                        getPhotoVisitor = (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + idVN + "_profile_image.JPG";
                        // Memory and disk caches are skipped so a new photo stored under the same
                        // URL is fetched again; ic_user is shown if loading fails.
                        Glide.with(NotificationLockedActivity.this)
                                .load(getPhotoVisitor)
                                .apply(new RequestOptions()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .error(R.drawable.ic_user))
                                .into(img);
                        // Sent without a callback, so neither its result nor its failure is
                        // handled. It goes out before the details load starts.
                        Request.executeEncrypted("visit.php", "servicePost&id=" + idVN, null );
                        ModelScan.loadDataDetails(String.valueOf(idVN), new Callback<ModelScan>() {
                            @Override
                            public void onResult(ModelScan list) {
                                // Hands the chosen id to DataVisitActivity through its static
                                // field.
                                DataVisitActivity.idVisitC = idVN;

                                name.setText(list.getNameVisitor() + " " + list.getLastNameVisitor());
                                bussines.setText( list.getBussines());
                                reasonForVisit.setText(list.getReasonForVisit());
                                dateTime.setText( list.getDate() + " " + list.getTime());

                                notification = true;

                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // The first value is an initial delay, then the values alternate
                                // between on and off in milliseconds: 500 on, 300 off, 1000 on,
                                // 500 off. Repeat index 3 loops the last two steps (1000 on, 500
                                // off) until cancel().
                                long patron[] = {0, 500, 300, 1000, 500};

                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                                // Silent mode starts neither sound nor vibration. Vibrate mode
                                // only vibrates. Normal mode loops the ringtone and vibrates.
                                switch (audioManager.getRingerMode()) {
                                    /*Modo silencio*/
                                    case AudioManager.RINGER_MODE_SILENT:
                                        break;

                                    /*Modo vibración*/
                                    case AudioManager.RINGER_MODE_VIBRATE:
                                        // The pattern already repeats by itself. The timer also
                                        // restarts it from the beginning every 3000 ms, first
                                        // after 3000 ms, on the timer's own thread.
                                        vibrator.vibrate(patron,3);
                                        timer.schedule(new TimerTask()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                vibrator.vibrate(patron,3);
                                            }
                                        }, 3000,3000);

                                        break;
                                    /*Modo normal*/
                                    case AudioManager.RINGER_MODE_NORMAL:
                                        // create() returns a player that is already prepared.
                                        // Looping keeps it playing until a stop path calls stop().
                                        mediaPlayer = MediaPlayer.create(NotificationLockedActivity.this, R.raw.song);
                                        mediaPlayer.setLooping(true);
                                        vibrator.vibrate(patron,3);
                                        mediaPlayer.start();

                                        break;
                                }

                                // The vehicle section opens only when a brand is present; the
                                // other vehicle fields are shown as they are, empty or not.
                                if (!list.getBrand().isEmpty()){
                                    llVehicle.setVisibility(View.VISIBLE);
                                    brand.setText(list.getBrand());
                                    model.setText(list.getModel());
                                    plates.setText(list.getPlates());
                                    color.setText(list.getColor());
                                    // Codes 0 to 4 map to motorcycle, car, van, truck and other.
                                    // Any other code leaves the layout's default text.
                                    if (list.getTypeVehicle() == 0)
                                        typeVehicle.setText(R.string.name_moto);
                                    else if (list.getTypeVehicle() == 1)
                                        typeVehicle.setText(R.string.name_car);
                                    else if (list.getTypeVehicle() == 2)
                                        typeVehicle.setText(R.string.name_van);
                                    else if (list.getTypeVehicle() == 3)
                                        typeVehicle.setText(R.string.name_truck);
                                    else if (list.getTypeVehicle() == 4)
                                        typeVehicle.setText(R.string.name_other);
                                    // Appending an empty string turns the value into a String, so
                                    // setText receives it as text.
                                    economicNumber.setText(list.getEconomicNumber() + "");
                                }

                                // The notes section stays hidden when the notes are empty.
                                if (!list.getNotes().isEmpty()){
                                    llNotes.setVisibility(View.VISIBLE);
                                    notes.setText(list.getNotes());
                                }

                                ListViewAdapterCompanion.Companion companion;
                                // The list is cleared before the null check, so a visit without
                                // companions never shows an earlier visit's entries.
                                listAdapterCompanionP.clear();
                                // A non-null array, even an empty one, makes the section visible;
                                // an empty array shows it with no rows.
                                if(list.getJsonArrayCompaniom()!=null){
                                    jsonArrayC = list.getJsonArrayCompaniom();
                                    llCompanion.setVisibility(View.VISIBLE);

                                    for(int p = 0 ; p < jsonArrayC.length() ; p ++){
                                        JSONObject object = jsonArrayC.optJSONObject(p);
                                        companion = new ListViewAdapterCompanion.Companion();
                                        companion.name = object.optString("name");
                                        companion.id = object.optInt("id");

                                        listAdapterCompanionP.add(companion);
                                    }
                                    // A new layout manager and adapter are set on every load,
                                    // built over the shared static list.
                                    rCompanion.setHasFixedSize(true);
                                    rCompanion.setLayoutManager(new LinearLayoutManager(NotificationLockedActivity.this));
                                    listViewAdapterCompanion = new ListViewAdapterCompanion(NotificationLockedActivity.this,listAdapterCompanionP);
                                    rCompanion.setAdapter(listViewAdapterCompanion);
                                }

                                ListViewAdapterComp.Computer computer;
                                // Same pattern as companions: clear first, then show the section
                                // and rows only when the array exists.
                                listAdapterComp.clear();
                                if (list.getJsonArrayComputer()!=null){
                                    llComputer.setVisibility(View.VISIBLE);
                                    jsonArrayPC = list.getJsonArrayComputer();
                                    for(int p = 0; p < jsonArrayPC.length() ; p ++){
                                        JSONObject object = jsonArrayPC.optJSONObject(p);
                                        computer = new ListViewAdapterComp.Computer();
                                        computer.brand = object.optString("brand");
                                        computer.model = object.optString("model");
                                        computer.no = object.optString("no");
                                        computer.color = object.optString("color");

                                        // insert data from array into model class object
                                        listAdapterComp.add(computer);
                                    }

                                    rComputer.setHasFixedSize(true);
                                    rComputer.setLayoutManager(new LinearLayoutManager(NotificationLockedActivity.this));
                                    listViewAdapterComp = new ListViewAdapterComp(NotificationLockedActivity.this, listAdapterComp);
                                    rComputer.setAdapter(listViewAdapterComp);
                                }


                                ListViewAdapterToool.ListTool tool;
                                // Tools follow the same clear-then-fill pattern; the item's "no"
                                // key fills piece.
                                listAdapterT.clear();
                                if (list.getJsonArrayTools()!=null){
                                    llTool.setVisibility(View.VISIBLE);
                                    jsonArrayTool = list.getJsonArrayTools();
                                    for(int p = 0; p < jsonArrayTool.length() ; p ++){
                                        JSONObject object = jsonArrayTool.optJSONObject(p);
                                        tool = new ListViewAdapterToool.ListTool();
                                        tool.piece = object.optString("no");
                                        tool.description = object.optString("description");

                                        listAdapterT.add(tool);
                                    }

                                    rTool.setHasFixedSize(true);
                                    rTool.setLayoutManager(new LinearLayoutManager(NotificationLockedActivity.this));
                                    listViewAdapterToool = new ListViewAdapterToool(NotificationLockedActivity.this, listAdapterT);
                                    rTool.setAdapter(listViewAdapterToool);
                                }

                                // The order matters, because the two later checks can hide what
                                // the first one showed. For example, accept 0, intOffice 0 and
                                // print 1 leaves it hidden. It stays visible only when accept is
                                // 0, intOffice is 0 and print is not 1. When accept is not 0, the
                                // layout's own visibility stays.
                                if (list.getAccept() == 0)
                                    llfirst.setVisibility(View.VISIBLE);

                                if (list.getIntOffice() == 0 && list.getPrint() == 1)
                                    llfirst.setVisibility(View.GONE);

                                if (list.getIntOffice() == 1)
                                    llfirst.setVisibility(View.GONE);
                            }

                            // On failure the screen stays unfilled and no ring or vibration
                            // starts.
                            @Override
                            public void onFail() {}
                        } );
                    }

                    // A failed visit-list request leaves the screen empty, without a message.
                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    /**
     * Runs only on API 26 and above, since channels exist only there. It creates the
     * NotificationManager held statically in VSFCMS if none exists yet, and deletes two channels
     * by id.
     */
    private void clearNotification(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (VSFCMS.notificationManager == null)
                VSFCMS.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            VSFCMS.notificationManager.deleteNotificationChannel("fcm_fallback_notification_channel");
            VSFCMS.notificationManager.deleteNotificationChannel("app.solutions.visit.com");
        }
    }

    private void permissionLocked(){
        // Shows this window above the lock screen, dismisses the keyguard, turns the screen on and
        // keeps it on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Binds the layout's views to the fields; each id must exist in activity_notification_locked,
     * or the field stays null.
     */
    private void finds(){
        fabShare = findViewById(R.id.activityNotificationLockedFAB);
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
        llfirst = findViewById(R.id.activityDataVisitLinearLayoutFirst);
        llCompanion = findViewById(R.id.activityDataVisitLinearLayoutCompanion);
        llComputer = findViewById(R.id.activityDataVisitLinearLayoutComputer);
        llTool = findViewById(R.id.activityDataVisitLinearLayoutTool);
        rCompanion = findViewById(R.id.activityDataVisitCompanion);
        rComputer = findViewById(R.id.activityDataVisitComputer);
        rTool = findViewById(R.id.activityDataVisitTool);
    }

    /**
     * Stops the alert, sets the stored visit notification to 0 and opens ScheduleActivity with
     * idVN as "idVS". This screen is not finished here, but onResume leaves it later through the
     * scheduleN flag or the notification value of 0.
     */
    public void onClickSchedule(View view){
        if (timer !=null){
            timer.cancel();
            timer.purge();
            // Set to null so the other stop paths and onDestroy skip the cancelled timer.
            timer = null;
        }

        if (mediaPlayer!=null){
            // vibrator is set in the same callback just before the player is created, so it is
            // non-null whenever the player is.
            mediaPlayer.stop();
            vibrator.cancel();
        }

        // Covers vibrate mode, where no player exists but the vibrator runs.
        if (vibrator != null){
            vibrator.cancel();
        }

        Login.Instance().setVisitNotification(0);
        NotificationListenerExampleService.active = false;
        Intent intent = new Intent(NotificationLockedActivity.this, ScheduleActivity.class);
        intent.putExtra("idVS", idVN);
        startActivity(intent);
    }

    /**
     * Stops the alert and clears the notification state, then sends "accept&id=" + idVN. With idVN
     * 42 the body is "accept&id=42". The button stays disabled while the request runs so it cannot
     * be sent twice; an error enables it again.
     */
    public void onClickAccept(View view){
        if (timer !=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            vibrator.cancel();
        }
        if (vibrator != null){
            vibrator.cancel();
        }
        Login.Instance().setVisitNotification(0);
        NotificationListenerExampleService.active = false;

        accept.setEnabled(false);
        String url = "accept&id=" + String.valueOf(idVN);
        final Loader loader = new Loader(this);
        loader.show();
        Request.executeEncrypted("visit.php", url, new CallbackRequest() {
            @Override
            public void onResult(JSONObject data) throws Exception {
                loader.dismiss();
                // Green snackbar to confirm; rgb(0,200,83) is the background and white is the text
                // color.
                VisitSolutions.UI.message(view, getResources().getString(R.string.visit_accept), Color.rgb(0,200,83), Color.WHITE, Snackbar.LENGTH_SHORT);

                // Closing waits 3000 ms so the short snackbar can be seen first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },3000);
            }

            @Override
            public void onError() {
                loader.dismiss();
                // Enabled again so the user can retry after a network error.
                accept.setEnabled(true);
                VisitSolutions.UI.message(view, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Stops the alert and opens a dialog that asks for a reason. The stored visit notification is
     * reset only when the reason is sent; closing the dialog leaves it unchanged.
     */
    public void onClickReject(View view){
        if (timer !=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            vibrator.cancel();
        }
        if (vibrator != null){
            vibrator.cancel();
        }
        NotificationListenerExampleService.active = false;

        AlertDialog.Builder builderReject = new AlertDialog.Builder(NotificationLockedActivity.this);

        // The same layout serves for reasons to reschedule or reject; the title below sets it up
        // for rejection.
        v = getLayoutInflater().inflate(R.layout.dialog_reason_sch_rej, null);
        builderReject.setView(v);

        AlertDialog dialogInformation = builderReject.create();

        // In this layout dialogButtonLogOut is the send button and dialogButtonDismiss closes the
        // dialog.
        final Button dialogButtonDismiss = v.findViewById(R.id.dialogButtonDismissLogOut);
        final Button dialogButtonLogOut = v.findViewById(R.id.dialogButtonLogOut);

        TextView tvwTittle = v.findViewById(R.id.tvwTittleReasonSchRej);
        final EditText tvwReason = v.findViewById(R.id.tvwReasonSchedule);
        LinearLayout linearLayout = v.findViewById(R.id.dialogConfigurationLinearLayout);

        tvwTittle.setText(getResources().getString(R.string.tittle_dialog_reject));

        dialogButtonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInformation.dismiss();
            }
        });


        dialogButtonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Login.Instance().setVisitNotification(0);
                dialogButtonLogOut.setEnabled(false);
                // The reason is encoded for the body; a note "late again" gives
                // "accessNoGrant&id=42&note=late%20again".
                String url = "accessNoGrant&id=" + idVN + "&note=" + Uri.encode(tvwReason.getText().toString());
                Request.executeEncrypted("visit.php", url, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject data) throws Exception {
                        dialogInformation.dismiss();
                        // After a reject succeeds, the reason dialog closes and a second dialog
                        // asks whether to add the visitor to the black list.
                        AlertDialog alertDialog = new AlertDialog.Builder(NotificationLockedActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.add_black_list));
                        alertDialog.setMessage(getResources().getString(R.string.subtittle_add_black_list));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Loader loader = new Loader(NotificationLockedActivity.this);
                                        loader.show();

                                        // The visitor is named by the text shown in the name view
                                        // (first and last name), together with the user's id and
                                        // name, each encoded.
                                        String url = "add&id=" + Login.Instance().getId() + "&visitor=" + Uri.encode(name.getText().toString()) + "&visited=" + Uri.encode(Login.Instance().getName());
                                        Request.executeEncrypted("black_list.php", url, new CallbackRequest() {
                                            @Override
                                            public void onResult(JSONObject data) throws Exception {
                                                loader.dismiss();
                                                dialogInformation.dismiss();
                                                // The screen closes only when the black-list request
                                                // succeeds; on error it stays open after the
                                                // message.
                                                finish();
                                            }

                                            @Override
                                            public void onError() {
                                                loader.dismiss();
                                                // The reason dialog is gone by now, so the message shows on the screen.
                                                VisitSolutions.UI.message(findViewById(android.R.id.content), getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                });

                        // No closes the question and the screen without adding to the black list.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        alertDialog.show();
                    }

                    @Override
                    public void onError() {
                        // Enabled again for a retry, and the snackbar is anchored to the dialog's
                        // layout so it shows inside the dialog.
                        dialogButtonLogOut.setEnabled(true);
                        VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                    }
                });
            }
        });

        dialogInformation.show();

    }

    /**
     * Stops the alert and shows the visitor photo in a dialog with DialogTheme. It builds the same
     * upload URL again from idVN, with caches skipped.
     */
    public void onClickBackZoomImg(View view){
        stopAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationLockedActivity.this, R.style.DialogTheme);

        v = getLayoutInflater().inflate(R.layout.dialog_zoom_img,null);
        builder.setView(v);

        final AlertDialog dialog = builder.create();

        ImageView dialogZoomImgBack = v.findViewById(R.id.dialogZoomImgBack);
        ImageView imageView = v.findViewById(R.id.dialogZoomImg);

        dialogZoomImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Glide.with(this)
                .load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + idVN + "_profile_image.JPG")
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_user))
                .into(imageView);
        dialog.show();
    }

    @Override
    protected void onResume() {

        // scheduleN is a static flag set outside this class. It is consumed once here, with the
        // visit screen's flag that the same reschedule set. finish() does not return early, so
        // the check below still runs.
        if (scheduleN){
            scheduleN = false;
            ScheduleActivity.schedule = false;
            finish();
        }

        // A value of 0 means the visit was already answered. Accept, schedule, the reject send and
        // other code can set it. The alert stops and the app goes to PrincipalActivity. This also
        // runs on the first resume, so a screen opened while the value is already 0 leaves at
        // once.
        if (Login.Instance().getVisitNotification() == 0){
            if (mediaPlayer!=null)
                mediaPlayer.stop();
            if (vibrator != null)
                vibrator.cancel();
            if (timer !=null){
                timer.cancel();
                timer.purge();
                timer = null;
            }
            startActivity(new Intent(NotificationLockedActivity.this,PrincipalActivity.class));
            finish();
        }

        // super.onResume() is called last, after the branches that may finish the activity.
        super.onResume();
    }

    /**
     * Stops the ring and the vibration, as the buttons that answer the visit do.
     */
    private void stopAlert(){
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mediaPlayer != null)
            mediaPlayer.stop();
        if (vibrator != null)
            vibrator.cancel();
    }

    /**
     * Left empty, so the back key does nothing; the user must answer through one of the buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The timer's thread starts with the field, so it is cancelled whether or not the vibrator was
     * assigned. The player is released here.
     */
    @Override
    protected void onDestroy() {
        // The superclass runs first, then the alert resources are stopped.
        super.onDestroy();

        if (mediaPlayer!=null){
            mediaPlayer.stop();
            // Release frees the player, so the field must not be used afterwards.
            mediaPlayer.release();
            vibrator.cancel();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Clears the listener service's static flag, as each answering path does.
        NotificationListenerExampleService.active = false;
    }

    /**
     * Stops the alert and opens a searchable list of visitors. Picking one fires the adapter's
     * close callback, which dismisses the dialog, sets DataVisitActivity.idVisitC to 0 and
     * finishes this screen. The visit notification value is left unchanged.
     */
    public void onClickChangeVisitor(View view){
        if (timer !=null){
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (mediaPlayer!=null){
            mediaPlayer.stop();
            vibrator.cancel();
        }

        if (vibrator != null){
            vibrator.cancel();
        }
        NotificationListenerExampleService.active = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationLockedActivity.this);

        v = getLayoutInflater().inflate(R.layout.dialog_select_visitor, null);
        builder.setView(v);

        final AlertDialog dialog = builder.create();

        SearchView searchAutoComplete =  v.findViewById(R.id.search_view);
        final RecyclerView contactList = v.findViewById(R.id.dialogSelectVisitorContactsList);

        // Loads asynchronously, so the dialog may appear before the list is filled. An empty
        // result never sets an adapter.
        Visitors.loadVisitor(new Callback<List<Visitors>>() {
            @Override
            public void onResult(final List<Visitors> list) {

                if (list.size()>0){
                    contactList.setLayoutManager(new LinearLayoutManager(NotificationLockedActivity.this));
                    contactList.setHasFixedSize(true);
                    listViewAdapterVisitors = new ListViewAdapterVisitors(NotificationLockedActivity.this, list);
                    listViewAdapterVisitors.setListener(new InterfaceClose() {
                        @Override
                        public void onclose() {
                            dialog.dismiss();
                            DataVisitActivity.idVisitC = 0;
                            finish();
                        }
                    });
                    contactList.setAdapter(listViewAdapterVisitors);
                }
            }

            @Override
            public void onFail() {
            }
        });

        searchAutoComplete.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // No adapter yet while the list loads, or when it came back empty.
                if (listViewAdapterVisitors != null)
                    listViewAdapterVisitors.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listViewAdapterVisitors != null)
                    listViewAdapterVisitors.getFilter().filter(newText);
                return false;
            }
        });

        dialog.show();
    }


    /**
     * Stops the alert, then downloads the QR image for idVN as a bitmap and shares it. Sharing
     * starts only when the image loads; a failed load shares nothing.
     */
    public void onClickShare(View view){
        stopAlert();
        Glide.with(this)
                .asBitmap()
                .load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/QR.php/?id=" + idVN)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Sets an empty VM policy, so no StrictMode VM checks run for the rest of
                        // the process.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                        Intent shareIntent  = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, VisitSolutions.getLocalBitmapUri(resource));
                        // The text joins the user label, the user's name and the share message,
                        // then a new line with the visit link; with idVN 42 the link ends
                        // "/VS/index.php?id=42".
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.the_user) + Login.Instance().getName() + " " +  getResources().getString(R.string.share_visit_message) + "\n" + (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/index.php?id=" + idVN);
                        // The chooser lets the user pick the app that receives the image and text.
                        NotificationLockedActivity.this.startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                });
    }
}
