/*
 * Shows the details of one scheduled visit and lets the user reschedule it or share it. onCreate
 * reads the visit id and two mode flags from the launching intent, then fills the same views from
 * one of three sources: the visitOnline.php request, the auto.php request, or
 * ModelScan.loadDataDetails. Only the online source fills the three static lists of companions,
 * computers and tools behind the RecyclerViews. Rescheduling runs a date picker, then a time
 * picker, then a reason dialog, passing the picked parts through fields, and posts the result to
 * visit.php or visitOnline.php. Sharing fetches a QR image from the server and opens a chooser.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterComp;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterCompanion;
import app.solutions.visit.com.visitsolutions.Adapters.ListViewAdapterToool;
import app.solutions.visit.com.visitsolutions.DataClass.ModelScan;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions.UI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DetailsScheduleVisitsActivity extends AppCompatActivity {
    private TextView name, email, reason, bussiness, date, brand, model, plates, color, no, typeV, id, timer, dateI, dateF, emailTw;
    private LinearLayout linearLayoutBussiness, linearLayoutEmail, linearLayoutDatetime, linearLayoutVehicle, llComputer, llTool, llCompanion;
    private LinearLayout linearLayoutDateI, linearLayoutDateF, linearLayoutH;
    private FloatingActionButton fab;
    private Bitmap myBitmap;
    /**
     * Visit id from the "id" extra; it stays 0 when the intent has no extras. It is used in every
     * request, in the profile photo URL and in the QR and share links.
     */
    private int idVisit = 0;
    /**
     * True when the intent marks the visit as online. It picks the online source in onCreate and,
     * later, the online rescheduling flow in onClickSchedule.
     */
    private boolean queryO = false;
    private CircleImageView circleImageView;
    private Button btnSchedule;
    private View dialogView;
    /**
     * These calendar values are read once, when the activity is created. The date and time pickers
     * open at that moment, not at the moment the button is tapped.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    final int hora = c.get(Calendar.HOUR_OF_DAY);
    final int minuto = c.get(Calendar.MINUTE);
    /**
     * Strings that pass the picked date and time from the picker callbacks to the reason dialog.
     * dateTime and time are also what the request sends and what the date view shows after
     * success.
     */
    private String diaFormateado="", mesFormateado = "", horaFormateada = "", minutoFormateado = "", AM_PM, dateTime = "", time = "";
    private static final String CERO = "0", DOS_PUNTOS = ":", GUION= "-";
    private int yearData = 0;
    private RecyclerView rCompanion, rComputer, rTool;
    private ListViewAdapterComp listViewAdapterCompSch;
    /**
     * Static lists, so one list is shared by every instance of this activity. The online branch
     * clears each list before refilling it, so entries from a visit shown earlier do not carry
     * over.
     */
    public static List<ListViewAdapterComp.Computer> listAdapterCompSch = new ArrayList<ListViewAdapterComp.Computer>();
    private ListViewAdapterToool listViewAdapterTooolSch;
    public static List<ListViewAdapterToool.ListTool> listAdapterTSch = new ArrayList<ListViewAdapterToool.ListTool>();
    private ListViewAdapterCompanion listViewAdapterCompanionSch;
    public static List<ListViewAdapterCompanion.Companion> listAdapterCompanionPSch = new ArrayList<ListViewAdapterCompanion.Companion>();
    /**
     * True when the intent marks the visit as an auto visit. The online flag is checked first, so
     * this only takes effect when online is false.
     */
    public boolean queryA = false;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_schedule_visits);
        // Registers this activity with VisitSolutions before any request is started.
        VisitSolutions.setActivity(this);
        emailTw = findViewById(R.id.activityDetailsScheduleTwEmail);
        circleImageView = findViewById(R.id.activityDetailsScheduleImageView);
        name = findViewById(R.id.activityDetailsScheduleVisitName);
        email = findViewById(R.id.activityDetailsScheduleVisitEmail);
        reason = findViewById(R.id.activityDetailsScheduleVisitReasonVisit);
        bussiness = findViewById(R.id.activityDetailsScheduleVisitBussines);
        date = findViewById(R.id.activityDetailsScheduleVisitDateTime);
        brand = findViewById(R.id.activityDetailsScheduleVisitBrand);
        model = findViewById(R.id.activityDetailsScheduleVisitModel);
        plates = findViewById(R.id.activityDetailsScheduleVisitPlates);
        color = findViewById(R.id.activityDetailsScheduleVisitColor);
        no = findViewById(R.id.activityDetailsScheduleVisitEconomicNumber);
        typeV = findViewById(R.id.activityDetailsScheduleTypeVehicle);
        linearLayoutBussiness = findViewById(R.id.activityDetailsScheduleVisitLlBussinnes);
        linearLayoutEmail = findViewById(R.id.activityDetailsScheduleVisitLlEmail);
        linearLayoutVehicle = findViewById(R.id.activityDetailsLinearLayoutVehicle);
        fab = findViewById(R.id.activityDetailsScheduleVisitFAB);
        id = findViewById(R.id.activityDetailsScheduleVisitId);
        linearLayoutDatetime = findViewById(R.id.activityDetailsScheduleVisitLlDateTime);
        linearLayoutDateI = findViewById(R.id.activityDetailsScheduleVisitLlDateEnter);
        linearLayoutDateF = findViewById(R.id.activityDetailsScheduleVisitLlDateExit);
        linearLayoutH = findViewById(R.id.activityDetailsScheduleVisitLlHour);
        dateI = findViewById(R.id.activityDetailsScheduleVisitDateEnter);
        dateF = findViewById(R.id.activityDetailsScheduleVisitDateExit);
        timer = findViewById(R.id.activityDetailsScheduleVisitHour);
        btnSchedule = findViewById(R.id.activityDetailsScheduleBtnS);
        rCompanion = findViewById(R.id.activityDataVisitCompanionRecyclerVSch);
        rComputer = findViewById(R.id.activityDataVisitComputerSch);
        rTool = findViewById(R.id.activityDataVisitToolSch);
        llCompanion = findViewById(R.id.activityDataVisitLinearLayoutCompanionActivitySch);
        llComputer = findViewById(R.id.activityDataVisitLinearLayoutComputerSch);
        llTool = findViewById(R.id.activityDataVisitLinearLayoutToolSch);

        // When there are no extras, nothing is loaded and the views keep their layout defaults.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Bundle.getInt and getBoolean return 0 and false for missing keys, so a missing flag
            // selects the ModelScan branch.
            idVisit = extra.getInt("id");
            queryO = extra.getBoolean("online");
            queryA = extra.getBoolean("auto");
            // Online mode shows the share button; it is the only branch that does so.
            if (queryO) {
                fab.setVisibility(View.VISIBLE);
                // The action and id go in a query-style string. The response is expected to hold
                // an "online" object with a nested "visit" object.
                Request.executeEncrypted("visitOnline.php", "view&id=" + idVisit, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject obj) throws Exception {
                        // optJSONObject returns null for a missing key. The lines below call
                        // methods on these objects directly, so the response must contain both of
                        // them.
                        final JSONObject objt = obj.optJSONObject("online");
                        final JSONObject visit = objt.optJSONObject("visit");
                        id.setText(visit.optString("id"));
                        // The photo URL is built from the login's scheme flag and host plus the
                        // visit id. Memory and disk caching are both turned off, so the image is
                        // fetched again on each load. If the load fails, the ic_user drawable is
                        // shown.
                        Glide.with(DetailsScheduleVisitsActivity.this).load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + idVisit + "_profile_image.JPG").apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_user)).into(circleImageView);
                        name.setText(visit.optJSONObject("visitor").optString("name") + " " + visit.optJSONObject("visitor").optString("lastName"));

                        // The "email" field can carry a phone number. When
                        // VisitSolutions.isNumeric accepts it, only the label changes; the value
                        // is still shown in the same view.
                        if (VisitSolutions.isNumeric(visit.optString("email"))) {
                            emailTw.setText("Número de teléfono:");
                        }
                        email.setText(visit.optString("email"));
                        reason.setText(visit.optString("reasonVisit"));
                        // A visit without a "provider" object hides the whole business row instead
                        // of showing empty text.
                        if (visit.optJSONObject("provider") != null) {
                            bussiness.setText(visit.optJSONObject("provider").optString("name"));
                        } else {
                            linearLayoutBussiness.setVisibility(View.GONE);
                        }
                        // Date and time are joined with the of_the string resource. The
                        // rescheduling flows build the same format after a successful post.
                        date.setText(visit.optString("date")+ getResources().getString(R.string.of_the) + visit.optString("time"));
                        // The vehicle block is made visible only when a "vehicle" object is
                        // present; otherwise its visibility is left unchanged.
                        if (visit.optJSONObject("vehicle") != null) {
                            linearLayoutVehicle.setVisibility(View.VISIBLE);
                            brand.setText(visit.optJSONObject("vehicle").optString("brand"));
                            model.setText(visit.optJSONObject("vehicle").optString("model"));
                            plates.setText(visit.optJSONObject("vehicle").optString("plates"));
                            color.setText(visit.optJSONObject("vehicle").optString("color"));
                            no.setText(visit.optJSONObject("vehicle").optInt("no") + "");
                            // Vehicle type codes 0 to 4 map to moto, car, van, truck and other.
                            // Any other code leaves the type view's text unchanged.
                            if (visit.optJSONObject("vehicle").optInt("type") == 0) {
                                typeV.setText(getResources().getString(R.string.name_moto));
                            } else if (visit.optJSONObject("vehicle").optInt("type") == 1) {
                                typeV.setText(getResources().getString(R.string.name_car));
                            } else if (visit.optJSONObject("vehicle").optInt("type") == 2) {
                                typeV.setText(getResources().getString(R.string.name_van));
                            } else if (visit.optJSONObject("vehicle").optInt("type") == 3) {
                                typeV.setText(getResources().getString(R.string.name_truck));
                            } else if (visit.optJSONObject("vehicle").optInt("type") == 4) {
                                typeV.setText(getResources().getString(R.string.name_other));
                            }
                        }
                        //Compañeros
                        listAdapterCompanionPSch.clear();
                        // The server sends the string "no" when there are no companions. Otherwise
                        // getJSONArray must find an array, or it throws a JSONException out of
                        // onResult.
                        if (!visit.optString("companion").equals("no")) {
                            llCompanion.setVisibility(View.VISIBLE);
                            // Each companion also keeps this visit's id, which is copied onto the
                            // item for ListViewAdapterCompanion.
                            for (int i = 0; i < visit.getJSONArray("companion").length(); i++) {
                                JSONObject item = visit.getJSONArray("companion").optJSONObject(i);
                                ListViewAdapterCompanion.Companion companion = new ListViewAdapterCompanion.Companion();
                                companion.name = item.optString("name");
                                companion.temperature = item.optString("temperature");
                                companion.id = item.optInt("id");
                                companion.idVisit = idVisit;
                                listAdapterCompanionPSch.add(companion);
                            }
                            // A new layout manager and adapter are created on each result, both
                            // bound to the shared static list.
                            rCompanion.setHasFixedSize(true);
                            rCompanion.setLayoutManager(new LinearLayoutManager(DetailsScheduleVisitsActivity.this));
                            listViewAdapterCompanionSch = new ListViewAdapterCompanion(DetailsScheduleVisitsActivity.this, listAdapterCompanionPSch);
                            rCompanion.setAdapter(listViewAdapterCompanionSch);
                        }

                        //Computadora
                        listAdapterCompSch.clear();
                        // Same "no" sentinel as the companions. Each array item becomes one
                        // Computer row with brand, model, number and color.
                        if (!visit.optString("computers").equals("no")) {
                            llComputer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < visit.optJSONArray("computers").length(); i++) {
                                JSONObject item = visit.optJSONArray("computers").optJSONObject(i);
                                ListViewAdapterComp.Computer computer = new ListViewAdapterComp.Computer();
                                computer.brand = item.optString("brand");
                                computer.model = item.optString("model");
                                computer.no = item.optString("no");
                                computer.color = item.optString("color");
                                listAdapterCompSch.add(computer);
                            }
                            rComputer.setHasFixedSize(true);
                            rComputer.setLayoutManager(new LinearLayoutManager(DetailsScheduleVisitsActivity.this));
                            listViewAdapterCompSch = new ListViewAdapterComp(DetailsScheduleVisitsActivity.this, listAdapterCompSch);
                            rComputer.setAdapter(listViewAdapterCompSch);
                        }
                        //Herramientas
                        listAdapterTSch.clear();
                        // Same "no" sentinel for tools.
                        if (!visit.optString("tool").equals("no")) {
                            llTool.setVisibility(View.VISIBLE);
                            for (int i = 0; i < visit.optJSONArray("tool").length(); i++) {
                                JSONObject item = visit.optJSONArray("tool").optJSONObject(i);
                                ListViewAdapterToool.ListTool listToolP = new ListViewAdapterToool.ListTool();
                                // The tool's "no" field fills the piece column of the row.
                                listToolP.piece = item.optString("no");
                                listToolP.description = item.optString("description");
                                listAdapterTSch.add(listToolP);
                            }
                            rTool.setHasFixedSize(true);
                            rTool.setLayoutManager(new LinearLayoutManager(DetailsScheduleVisitsActivity.this));
                            listViewAdapterTooolSch = new ListViewAdapterToool(DetailsScheduleVisitsActivity.this, listAdapterTSch);
                            rTool.setAdapter(listViewAdapterTooolSch);
                        }
                    }

                    // On error the callback does nothing, so the views keep their layout defaults.
                    @Override
                    public void onError() {

                    }
                });
            } else if (queryA){
                // Auto visits cannot be rescheduled from this screen, so the schedule button is
                // hidden.
                btnSchedule.setVisibility(View.GONE);
                // Auto mode uses a search action on auto.php. Every field is read from the "auto"
                // object in the response.
                Request.executeEncrypted("auto.php", "search&id=" + idVisit, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject objt) throws Exception {
                        // Auto visits cover a date range and a time window, so the single
                        // date-time row is swapped for the start date, end date and hours rows.
                        linearLayoutDatetime.setVisibility(View.GONE);
                        linearLayoutDateI.setVisibility(View.VISIBLE);
                        linearLayoutDateF.setVisibility(View.VISIBLE);
                        linearLayoutH.setVisibility(View.VISIBLE);
                        //Fecha inicial
                        dateI.setText(objt.optJSONObject("auto").optString("date"));
                        //Fecha final
                        dateF.setText(objt.optJSONObject("auto").optString("dateF"));
                        //Hora
                        timer.setText(objt.optJSONObject("auto").optString("timeI") + " a las " + objt.optJSONObject("auto").optString("timeF"));
                        // Same uncached profile photo load as in the online branch.
                        Glide.with(DetailsScheduleVisitsActivity.this).load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + idVisit + "_profile_image.JPG").apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_user)).into(circleImageView);
                        id.setText(objt.optJSONObject("auto").optString("id"));
                        name.setText(objt.optJSONObject("auto").optString("name") + " " + objt.optJSONObject("auto").optString("lastName"));
                        // Auto visits carry no email, so that row is hidden.
                        linearLayoutEmail.setVisibility(View.GONE);
                        reason.setText(objt.optJSONObject("auto").optString("providerReason"));
                        bussiness.setText(objt.optJSONObject("auto").optString("providerName"));
                        // An empty vehicleBrand is taken to mean there is no vehicle, and the
                        // block is left as it is.
                        if (!objt.optJSONObject("auto").optString("vehicleBrand").isEmpty()) {
                            linearLayoutVehicle.setVisibility(View.VISIBLE);
                            brand.setText(objt.optJSONObject("auto").optString("vehicleBrand"));
                            model.setText(objt.optJSONObject("auto").optString("vehicleModel"));
                            plates.setText(objt.optJSONObject("auto").optString("vehiclePlates"));
                            color.setText(objt.optJSONObject("auto").optString("vehicleColor"));
                            no.setText(objt.optJSONObject("auto").optString("vehicleNo"));
                            // Here the type comes as text and is shown as is, unlike the numeric
                            // codes mapped in the other two branches.
                            typeV.setText(objt.optJSONObject("auto").optString("vehicleType"));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // The default branch loads the visit through ModelScan, passing the id as a
                // string.
                ModelScan.loadDataDetails(String.valueOf(idVisit), new Callback<ModelScan>() {
                    @Override
                    public void onResult(final ModelScan value) {
                        // Same uncached profile photo load as in the other branches.
                        Glide.with(DetailsScheduleVisitsActivity.this).load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/uploads/" + idVisit + "_profile_image.JPG").apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_user)).into(circleImageView);
                        id.setText(value.getId() + "");
                        name.setText(value.getNameVisitor() + " " + value.getLastNameVisitor());
                        // This source has no email, so the row is hidden.
                        linearLayoutEmail.setVisibility(View.GONE);
                        reason.setText(value.getReasonForVisit());
                        bussiness.setText(value.getBussines());
                        date.setText(value.getDate() + getResources().getString(R.string.of_the) + value.getTime());
                        // An empty brand is taken to mean there is no vehicle, as in the auto
                        // branch.
                        if (!value.getBrand().isEmpty()) {
                            linearLayoutVehicle.setVisibility(View.VISIBLE);
                            brand.setText(value.getBrand());
                            model.setText(value.getModel());
                            plates.setText(value.getPlates());
                            color.setText(value.getColor());
                            no.setText(value.getEconomicNumber() + "");
                            // Same 0 to 4 type mapping as in the online branch; other codes leave
                            // the view unchanged.
                            if (value.getTypeVehicle() == 0) {
                                typeV.setText(getResources().getString(R.string.name_moto));
                            } else if (value.getTypeVehicle() == 1) {
                                typeV.setText(getResources().getString(R.string.name_car));
                            } else if (value.getTypeVehicle() == 2) {
                                typeV.setText(getResources().getString(R.string.name_van));
                            } else if (value.getTypeVehicle() == 3) {
                                typeV.setText(getResources().getString(R.string.name_truck));
                            } else if (value.getTypeVehicle() == 4) {
                                typeV.setText(getResources().getString(R.string.name_other));
                            }
                        }
                    }
                    // Failure is ignored, and the views stay at their layout defaults.
                    @Override
                    public void onFail() {
                    }
                });
            }
        }
    }

    /**
     * Share button handler. Nothing is shared until Glide has downloaded the QR bitmap for this
     * visit.
     */
    public void onClickShare (View v) {
        // The QR image comes from QR.php on the same host and scheme used for the photos, with the
        // visit id as a query parameter.
        Glide.with(this).asBitmap().load((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()+"/VS/QR.php/?id="+idVisit).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                myBitmap = resource;
                // Installing a VmPolicy from an empty builder replaces any earlier VM policy with
                // one that detects no violations, before a content URI is put in the intent.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Typed as the PNG that getLocalBitmapUri writes. Which apps the chooser offers
                // depends on this type.
                shareIntent.setType("image/png");
                // The bitmap is handed to VisitSolutions.getLocalBitmapUri, and the URI it returns
                // is attached as the stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, VisitSolutions.getLocalBitmapUri(myBitmap));
                // The text is the user_label resource, the logged-in user's name, the share
                // message and then a link to index.php for this visit, joined with a newline.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.the_user)+Login.Instance().getName()+" "+getResources().getString(R.string.share_visit_message)+"\n"+((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()+"/VS/index.php?id="+idVisit));
                startActivity(Intent.createChooser(shareIntent, "Share"));

                }
        });
    }

    /**
     * The mode flag picks which endpoint the new date is sent to; both flows run the same three
     * dialogs in the same order.
     */
    public void onClickSchedule(View v) {
        if(queryO){
            obtenerFechaOnline();
        }else{
            obtenerFecha();
        }
    }

    /**
     * Step one of the offline flow. The picked date is stored in fields, and then the time picker
     * is opened from inside the date callback.
     */
    private void obtenerFecha(){
        DatePickerDialog recogerFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0. Picking index 2 gives mesActual 3, padded to "03";
                // day 5 becomes "05".
                final int mesActual = month + 1;
                diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
                // The year is kept unpadded. Together the parts give a dateTime such as
                // yearData-03-05 in obtenerHora.
                yearData = year;
                obtenerHora();
            }
        },anio, mes, dia);
        recogerFecha.show();
    }

    /**
     * Step two. The picked time is stored, then a reason dialog is built whose confirm button
     * sends the new date and time.
     */
    private void obtenerHora(){
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Single-digit values get a leading zero. For example, 9:07 becomes "09" and "07",
                // and time becomes "09:07".
                horaFormateada = (hourOfDay < 10)? String.valueOf(CERO + hourOfDay) : String.valueOf(hourOfDay);
                minutoFormateado = (minute < 10)? String.valueOf(CERO + minute):String.valueOf(minute);
                // The picker opens in 12-hour mode, but the time sent is in 24-hour form, such as
                // "14:07" for 2:07 p.m.
                if(hourOfDay < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }
                // The date string is assembled here, only after both pickers have been confirmed,
                // so it always pairs the latest date with the latest time.
                dateTime = yearData + GUION + mesFormateado + GUION + diaFormateado;
                time = horaFormateada + DOS_PUNTOS + minutoFormateado;
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsScheduleVisitsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // The reason dialog's view is stored in a field so the Snackbar messages can be
                // anchored to it.
                dialogView = inflater.inflate(R.layout.dialog_reason_sch_rej, null);
                builder.setView(dialogView);
                // The dialog is created before the listeners are attached, so both buttons can
                // dismiss it.
                final AlertDialog alertDialog = builder.create();
                Button btnDismissSchedule = dialogView.findViewById(R.id.dialogButtonDismissLogOut);
                final Button btnSchedule = dialogView.findViewById(R.id.dialogButtonLogOut);
                final EditText reason = dialogView.findViewById(R.id.tvwReasonSchedule);
                btnDismissSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                btnSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty reason blocks the request and shows the reason_postpone message
                        // instead.
                        if (!reason.getText().toString().isEmpty()) {
                            // The Loader is shown while the request runs and dismissed on both
                            // success and error.
                            final Loader loader = new Loader(DetailsScheduleVisitsActivity.this);
                            loader.show();
                            // The reason text is encoded into the query string.
                            Request.executeEncrypted("visit.php", "datePost&id=" + idVisit + "&date=" + dateTime
                            + "&time=" + time + "&note=" + Uri.encode(reason.getText().toString()), new CallbackRequest() {
                                        @Override
                                        public void onResult(JSONObject response) throws Exception {
                                            // On success the loader and dialog are closed, and the
                                            // screen shows the new date and time without
                                            // reloading.
                                            loader.dismiss();
                                            alertDialog.dismiss();
                                            // Uses the same date and of_the time format that
                                            // onCreate uses.
                                            date.setText(dateTime+getResources().getString(R.string.of_the)+time);
                                        }
                                        @Override
                                        public void onError() {
                                            // On error the dialog stays open, so the user can
                                            // retry with the same reason.
                                            UI.message(dialogView, getResources().getString(R.string.try_again_failed_postpone), Color.RED,Color.WHITE,Snackbar.LENGTH_SHORT);
                                            loader.dismiss();
                                        }
                                    }
                            );
                        } else {
                            // Black Snackbar for missing input, as opposed to the red one used for
                            // a failed request.
                            UI.message(dialogView, getResources().getString(R.string.reason_postpone), Color.BLACK,Color.WHITE,Snackbar.LENGTH_SHORT);
                        }
                    }
                });
                alertDialog.show();
            }
        },hora, minuto,false);
        // The time picker opens at the hour and minute captured when the activity was created.
        recogerHora.show();
    }
    /**
     * Online version of step one. It differs from obtenerFecha only in the picker it opens next.
     */
    private void obtenerFechaOnline(){
        DatePickerDialog recogerFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final int mesActual = month + 1;
                diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
                yearData = year;
                obtenerHoraOnline();
            }
        },anio, mes, dia);
        recogerFecha.show();
    }

    /**
     * Online version of step two. It posts to visitOnline.php instead of visit.php; the dialog and
     * validation are the same.
     */
    private void obtenerHoraOnline(){
        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                horaFormateada = (hourOfDay < 10)? String.valueOf(CERO + hourOfDay) : String.valueOf(hourOfDay);
                minutoFormateado = (minute < 10)? String.valueOf(CERO + minute):String.valueOf(minute);
                if(hourOfDay < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }
                dateTime = yearData + GUION + mesFormateado + GUION + diaFormateado;
                time = horaFormateada + DOS_PUNTOS + minutoFormateado;
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsScheduleVisitsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_reason_sch_rej, null);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                Button btnDismissSchedule = dialogView.findViewById(R.id.dialogButtonDismissLogOut);
                final Button btnSchedule = dialogView.findViewById(R.id.dialogButtonLogOut);
                final EditText reason = dialogView.findViewById(R.id.tvwReasonSchedule);
                btnDismissSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                btnSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!reason.getText().toString().isEmpty()) {
                            final Loader loader = new Loader(DetailsScheduleVisitsActivity.this);
                            loader.show();
                            // The online endpoint takes the new date under the dateP key, whereas
                            // visit.php takes it under date.
                            Request.executeEncrypted("visitOnline.php", "datePost&id=" + idVisit + "&dateP=" + dateTime
                                            + "&time=" + time + "&note=" + Uri.encode(reason.getText().toString()), new CallbackRequest() {
                                        @Override
                                        public void onResult(JSONObject response) throws Exception {
                                            loader.dismiss();
                                            alertDialog.dismiss();
                                            // Same local date update as in the offline flow once
                                            // the server accepts the change.
                                            date.setText(dateTime+getResources().getString(R.string.of_the)+time);
                                        }
                                        @Override
                                        public void onError() {
                                            UI.message(dialogView, getResources().getString(R.string.try_again_failed_postpone), Color.RED,Color.WHITE,Snackbar.LENGTH_SHORT);
                                            loader.dismiss();
                                        }
                                    }
                            );
                        } else {
                            UI.message(dialogView, getResources().getString(R.string.reason_postpone), Color.BLACK,Color.WHITE,Snackbar.LENGTH_SHORT);
                        }
                    }
                });
                alertDialog.show();
            }
        },hora, minuto,false);
        recogerHora.show();
    }
}
