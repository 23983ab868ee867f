/*
 * Lets the user pick a new date, time and reason for one visit and posts them to the server.
 * onCreate reads the visit id from the "idVS" extra and shows the visit's current date and time. A
 * click on the schedule control opens a date picker; its result opens a time picker, whose result
 * opens a reason dialog. The picked parts are held in fields between these steps, and a successful
 * post sets two static flags and closes the screen.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import app.solutions.visit.com.visitsolutions.DataClass.ModelScan;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import java.util.Calendar;

import org.json.JSONObject;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Shows the visit's date and time as date, then the of_the string, then time, both when loaded
     * and after a successful reschedule.
     */
    private EditText dataSchedule;
    private View dialogView;
    /**
     * idVisitAccept comes from the extras and is copied into idVisit, which the request uses; both
     * stay 0 when the activity starts without extras.
     */
    private int idVisit = 0, idVisitAccept = 0;
    private String date = "", time = "", diaFormateado = "", mesFormateado = "",
            horaFormateada = "", minutoFormateado = "", AM_PM;
    private LinearLayout linearLayout;
    private int yearData = 0;
    /**
     * The Calendar is read once, when the activity is built, so the five fields below fix the
     * pickers' initial values at that moment rather than when a picker opens.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    final int hora = c.get(Calendar.HOUR_OF_DAY);
    final int minuto = c.get(Calendar.MINUTE);
    private static final String CERO = "0";
    private static final String DOS_PUNTOS = ":";
    private static final String GUION = "-";
    /**
     * Public static flag set to true only after the server accepts a new schedule; nothing here
     * sets it back to false.
     */
    public static boolean schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        dataSchedule = findViewById(R.id.activityScheduleEditText);
        linearLayout = findViewById(R.id.activityScheduleLinearLayout);
        // Without extras no details are loaded and the text field keeps its layout content.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idVisitAccept = extras.getInt("idVS");
            idVisit = idVisitAccept;
            ModelScan.loadDataDetails(String.valueOf(idVisit), new Callback<ModelScan>() {
                @Override
                public void onResult(ModelScan result) {
                    dataSchedule.setText(result.getDate() + getResources().getString(R.string.of_the) + result.getTime());
                }
                @Override
                public void onFail() {
                }
            });
        }
    }
    /**
     * Public with a View parameter so the layout can wire it as a click handler.
     */
    public void onClickSchedule(View v) {
        obtenerFecha();
    }
    private void obtenerFecha() {
        DatePickerDialog recogerFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month 2 becomes mesActual 3 and is padded
                // to "03"; day 7 likewise becomes "07".
                final int mesActual = month + 1;
                diaFormateado = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                mesFormateado = (mesActual < 10) ? CERO + String.valueOf(mesActual) : String.valueOf(mesActual);
                // The year is kept in a field because the date string is assembled later, in the
                // time picker's callback.
                yearData = year;
                // The time picker opens only from here, so cancelling the date picker ends the
                // flow.
                obtenerHora();
            }
        }, anio, mes, dia);
        recogerFecha.show();
    }
    private void obtenerHora() {

        TimePickerDialog recogerHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minuto) {
                // TimePicker reports hour 0–23 even in 12-hour display, and CERO + hour is string
                // concatenation; 9:05 becomes "09" and "05".
                horaFormateada = (hour < 10) ? String.valueOf(CERO + hour) : String.valueOf(hour);
                minutoFormateado = (minuto < 10) ? String.valueOf(CERO + minuto) : String.valueOf(minuto);
                if (hour < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }
                // With the earlier example the date ends in "-03-07", giving a year-month-day
                // string.
                date = yearData + "-"
                        + mesFormateado + "-"
                        + diaFormateado;

                // For 9:05 the time is "09:05", on a 24-hour clock.
                time = horaFormateada + DOS_PUNTOS + minutoFormateado;

                AlertDialog.Builder dialogCalendar = new AlertDialog.Builder(ScheduleActivity.this);

                LayoutInflater inflater = getLayoutInflater();

                // Inflated with a null root because the AlertDialog supplies the container through
                // setView.
                dialogView = inflater.inflate(R.layout.dialog_reason_sch_rej, null);

                dialogCalendar.setView(dialogView);

                final AlertDialog alertDialog = dialogCalendar.create();

                Button dismiss = dialogView.findViewById(R.id.dialogButtonDismissLogOut);
                Button accept = dialogView.findViewById(R.id.dialogButtonLogOut);
                final EditText reason = dialogView.findViewById(R.id.tvwReasonSchedule);

                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty reason shows a prompt and leaves the dialog open, so no request
                        // is sent without a note.
                        if (!reason.getText().toString().isEmpty()) {

                            final Loader loader = new Loader(ScheduleActivity.this);
                            loader.show();
                            // The note is percent-encoded because free text could contain '&' or
                            // '=' and split the parameter string; date and time are built only
                            // from digits, '-' and ':'.
                            Request.executeEncrypted("visit.php", "datePost&id=" + idVisit + "&date=" + date + "&time=" + time + "&note=" + Uri.encode(reason.getText().toString()), new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject data) throws Exception {
                                    // On success the loader and dialog close, the new value is
                                    // shown, both static flags become true and the activity
                                    // finishes.
                                    loader.dismiss();
                                    alertDialog.dismiss();
                                    dataSchedule.setText(date + getResources().getString(R.string.of_the) + time);
                                    schedule = true;
                                    NotificationLockedActivity.scheduleN = true;
                                    finish();
                                }
                                @Override
                                public void onError() {
                                    // On failure only the loader closes, so the dialog stays open
                                    // with the same reason for another try.
                                    VisitSolutions.UI.message(dialogView, getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                                    loader.dismiss();
                                }
                            });

                        } else {
                            VisitSolutions.UI.message(dialogView, getResources().getString(R.string.reason_postpone), Color.BLACK, Color.WHITE, Snackbar.LENGTH_SHORT);
                        }
                    }
                });
                alertDialog.show();
            }
        }, hora, minuto, false);
        recogerHora.show();
    }
}
