/*
 * Collects a visitor's name, contact (an email or a digits-only phone), reason and either one date
 * and time or a start/end range, then posts them through Request.executeEncrypted to
 * visitOnline.php. onCreate binds the views first, then reads an optional scheduled date from the
 * intent extras, asks for contact access and wires the range checkbox. Picker callbacks write
 * zero-padded parts into shared fields, both as a displayed dd/MM/yyyy text and as a yyyy-MM-dd
 * value for the request. onClickSend validates by checkbox state and calls query for a single date
 * or queryEvent for a range. On success a phone contact gets a WhatsApp link to the visit page; an
 * email contact sees a confirmation before the screen closes.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Dialogs.DialogPickContact;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.ListV;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class NewVisitActivity extends AppCompatActivity {
    /**
     * Used by both checkPermission and onClickContacts, so both answers arrive in the same case of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * CERO pads single-digit parts, BARRA builds the displayed dd/MM/yyyy text, GUION builds the
     * yyyy-MM-dd value sent to the server, and DOS_PUNTOS joins hour and minute.
     */
    private static final String CERO = "0";
    private static final String BARRA = "/";
    private static final String DOS_PUNTOS = ":";
    private static final String GUION = "-";

    //Calendario para obtener fecha & hora
    public final Calendar c = Calendar.getInstance();
    /**
     * These are read once, when the activity object is created, so every picker opens at that
     * moment's date and time rather than the moment it is tapped.
     */
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    final int hora = c.get(Calendar.HOUR_OF_DAY);
    final int minuto = c.get(Calendar.MINUTE);
    private EditText nameVisit;
    private EditText emailVisit;
    private EditText dateVisit;
    private EditText reasonVisit;
    private LinearLayout linearLayout, llDate, llDateHour;
    private Button send;
    private CheckBox checkBox;
    private Loader loader;
    private View v;
    /**
     * Zero-padded parts shared by all picker callbacks; each date picker overwrites them, and
     * obtenerHora builds the single date from whatever the last date picker left here.
     */
    private String diaFormateado = "", mesFormateado = "";
    private String horaFormateada = "", minutoFormateado = "";
    private EditText dateInit, dateFin;
    /**
     * Year from the most recent date picker, joined unpadded into both date forms.
     */
    private int yearData = 0;
    /**
     * Displayed dd/MM/yyyy form of the single date; the checkbox listener also copies it into
     * dateInit.
     */
    private String date = "";
    /**
     * Time text sent by query; onClickHourInit also writes it, so picking a range start time
     * changes what single mode would send.
     */
    private String time = "";
    private String AM_PM;
    /**
     * Single date in yyyy-MM-dd form, sent as the date parameter by query.
     */
    private String dateFinal = "";
    private EditText hourInit, hourFin;
    private boolean contacts = false;
    private Spinner typeVisit;

    /**
     * Range start and end in yyyy-MM-dd form, sent by queryEvent; an empty value means not picked
     * and blocks sending in range mode.
     */
    private String dateInitF = "", dateFinF = "";
    private String dateSchedule = "";
    /**
     * When true the date is fixed by the intent, so onClickDataTime opens only the time picker and
     * obtenerHora leaves date and dateFinal alone.
     */
    private boolean scheduleVisit = false;
    /**
     * Raw date text from the extras; it must be in the yyyy-[m]m-[d]d form that
     * java.sql.Date.valueOf parses.
     */
    private String dateScheduleVisit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_visit);


        // Views must be bound first, because setDateSchedule, cheking and checVisit all touch them
        // and would hit null fields otherwise.
        finds();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setDateSchedule();
        checkPermission();
        cheking();
        checVisit();
    }

    private void checVisit() {
        // The type spinner stays hidden unless the ListV flag is set; onClickSend only requires a
        // choice other than position 0 under that same flag.
        if (ListV.Instance().isListV())
            typeVisit.setVisibility(View.VISIBLE);
    }

    private void setDateSchedule() {
        // getBoolean yields false when "scheduleDate" is absent, so extras without it leave the
        // form in normal single-date mode.
        if (getIntent().getExtras() != null) {
            scheduleVisit = getIntent().getExtras().getBoolean("scheduleDate");
            dateScheduleVisit = getIntent().getExtras().getString("date");

            if (scheduleVisit) {
                // Turns the yyyy-MM-dd extra into the same dd/MM/yyyy text that obtenerHora
                // builds; Date.valueOf throws IllegalArgumentException for any other shape.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                date = formatter.format(Date.valueOf(dateScheduleVisit));

                // Setting both fields lets either mode send the scheduled day without the user
                // picking a date.
                dateInitF = dateFinal = dateScheduleVisit;
                // Until obtenerHora runs, the time sent is 0:00, unpadded and without the
                // a.m./p.m. suffix the picker adds.
                time = "0:00";

                dateVisit.setText(date + getResources().getString(R.string.of_the) + time);
            }
        }
    }

    private void cheking() {
        // The checkbox decides which layout is shown and, in onClickSend, which fields are
        // required and whether query or queryEvent is called.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llDate.setVisibility(View.GONE);
                    llDateHour.setVisibility(View.VISIBLE);

                    // The range fields are prefilled only when a scheduled date exists or the
                    // single field was already filled. The start keeps the single date's
                    // yyyy-MM-dd form for the request. dateFinF is never set here, so the end date
                    // must still be picked before sending.
                    if (scheduleVisit || !dateVisit.getText().toString().isEmpty()) {
                        dateInitF = dateFinal;
                        dateInit.setText(date);
                        hourInit.setText(time);
                    }
                } else {
                    // Unchecking only swaps layouts; range values already picked are kept and
                    // reused if the box is checked again.
                    llDate.setVisibility(View.VISIBLE);
                    llDateHour.setVisibility(View.GONE);
                }
            }
        });
    }

    private void finds() {
        typeVisit = findViewById(R.id.activityNewVisitSpinnerTypeVisited);
        nameVisit = findViewById(R.id.activityNewVisitEditTextName);
        emailVisit = findViewById(R.id.activityNewVisitEditTextEmail);
        dateVisit = findViewById(R.id.activityNewVisitEditTextDataTime);
        reasonVisit = findViewById(R.id.activityNewVisitEditTextReasonVisit);
        linearLayout = findViewById(R.id.activityNewVisitLinearLayout);
        send = findViewById(R.id.activityRegisterButtonLogin);
        checkBox = findViewById(R.id.activityNewVisitCheckbox);
        dateInit = findViewById(R.id.activityNewVisitEditTextDataInit);
        dateFin = findViewById(R.id.activityNewVisitEditTextDataFin);
        hourInit = findViewById(R.id.activityNewVisitEditTextHourInit);
        hourFin = findViewById(R.id.activityNewVisitEditTextHourFin);
        llDate = findViewById(R.id.activityNewVisitLlDatetime);
        llDateHour = findViewById(R.id.activityNewVisitLlDateAndHour);
    }

    private void checkPermission() {
        // The runtime request runs from M up. Below M, neither this nor onClickContacts does
        // anything.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (contacts)
                        DialogPickContact.build(this, new DialogPickContact.DialogPickContactListener() {
                            @Override
                            public void onSelected(String email, String name) {
                                // The chosen email always replaces the field, but the name is
                                // filled only when empty so a typed name is kept.
                                emailVisit.setText(email);
                                if (nameVisit.getText().toString().isEmpty())
                                    nameVisit.setText(name);
                            }
                        });
                } else {
                    Toast.makeText(this, getResources().getString(R.string.message_read_contacts),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true when every char passes Character.isDigit; an empty string gives true because
     * the loop never runs. The request callbacks use it to tell a phone number from an email.
     */
    public static boolean isNumeric(String cadena) {
        for (char c : cadena.toCharArray())
            if (!Character.isDigit(c))
                return false;
        return true;
    }

    public void onClickSend(View view) {
        // Button and loader are set before validation, so every failing branch below must
        // re-enable the button and dismiss the loader; on success both wait for the request
        // callback.
        send.setEnabled(false);
        loader = new Loader(this);
        loader.show();

        // Single mode needs the combined dateVisit text; range mode instead checks dateInitF,
        // dateFinF and both hour fields, since the range views can show text without those values
        // being set.
        if (!checkBox.isChecked()) {
            if (nameVisit.getText().toString().isEmpty() || emailVisit.getText().toString().isEmpty()
                    || dateVisit.getText().toString().isEmpty() || reasonVisit.getText().toString().isEmpty()
                    || (ListV.Instance().isListV() && typeVisit.getSelectedItemPosition() == 0)) {
                send.setEnabled(true);
                loader.dismiss();

                VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.field_is_empty), Color.BLACK,
                        Color.WHITE, Snackbar.LENGTH_SHORT);


            } else if (!VisitSolutions.isNumeric(emailVisit.getText().toString()) &&
                    !emailVisit.getText().toString().contains("@")) {
                send.setEnabled(true);
                loader.dismiss();

                VisitSolutions.UI.message(linearLayout, "Tienes que agregar un correo valido", Color.BLACK,
                        Color.WHITE, Snackbar.LENGTH_SHORT);
            } else {
                query();
            }
        } else {
            // Logs which of the eight range checks hold, in the order they are tested; true means
            // filled, and the eighth ignores the ListV flag.
            Log.e("Visit", "1 " + !nameVisit.getText().toString().isEmpty());
            Log.e("Visit", "2 " + !emailVisit.getText().toString().isEmpty());
            Log.e("Visit", "3 " + !reasonVisit.getText().toString().isEmpty());
            Log.e("Visit", "4 " + !dateInitF.isEmpty());
            Log.e("Visit", "5 " + !dateFinF.isEmpty());
            Log.e("Visit", "6 " + !hourInit.getText().toString().isEmpty());
            Log.e("Visit", "7 " + !hourFin.getText().toString().isEmpty());
            Log.e("Visit", "8 " + (typeVisit.getSelectedItemPosition() != 0));

            if (nameVisit.getText().toString().isEmpty() || emailVisit.getText().toString().isEmpty()
                    || reasonVisit.getText().toString().isEmpty() || dateInitF.isEmpty()
                    || dateFinF.isEmpty() || hourInit.getText().toString().isEmpty()
                    || hourFin.getText().toString().isEmpty()
                    || (ListV.Instance()
                    .isListV() && typeVisit.getSelectedItemPosition() == 0)) {
                send.setEnabled(true);
                loader.dismiss();

                VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.field_is_empty), Color.BLACK,
                        Color.WHITE, Snackbar.LENGTH_SHORT);

            } else if (!VisitSolutions.isNumeric(emailVisit.getText().toString()) && !emailVisit.getText().toString().contains("@")) {
                send.setEnabled(true);
                loader.dismiss();

                VisitSolutions.UI.message(linearLayout, "Tienes que agregar un correo valido", Color.BLACK,
                        Color.WHITE, Snackbar.LENGTH_SHORT);
            } else {
                queryEvent();
            }
        }
    }

    private void queryEvent() {
        // Free-text fields go through Uri.encode; dates and hours are sent as built by the
        // pickers, and the type is 0 whenever the spinner is hidden.
        Request.executeEncrypted("visitOnline.php", "post&email=" + Uri.encode(emailVisit.getText().toString()) +
                "&nameVisited=" + Uri.encode(Login.Instance().getName()) + "&lastName=&nameVisit=" + Uri.encode(nameVisit.getText().toString()) +
                "&reason=" + Uri.encode(reasonVisit.getText().toString()) + "&date=" + dateInitF + "&time=" + hourInit.getText().toString() +
                "&dateF=" + dateFinF + "&timeF=" + hourFin.getText().toString() + "&isAuto&type=" +
                (ListV.Instance().isListV() ? typeVisit.getSelectedItemPosition() : 0), new CallbackRequest() {
            @Override
            public void onResult(JSONObject object) throws Exception {
                // Digits-only contact means a phone: the visit link is shared through WhatsApp and
                // the screen closes at once.
                if (isNumeric(emailVisit.getText().toString())) {
                    loader.dismiss();

                    // optInt returns 0 when "success" is missing or not numeric, so the link then
                    // carries id=0.
                    String idClient = String.valueOf(object.optInt("success"));

                    String message = getResources().getString(R.string.message_visit_online) + "\n"
                            + (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()
                            + "/VS/index.php?id=" + idClient;

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // The typed digits get a +52 prefix, so digits D become phone=+52D in the
                    // WhatsApp URL.
                    sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+52"
                            + emailVisit.getText().toString() + "&text=" + message));
                    startActivity(sendIntent);

                    // Closing right after startActivity leaves the WhatsApp view on top and ends
                    // this form.
                    finish();
                } else {
                    loader.dismiss();
                    VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.send_request_visit) +
                            emailVisit.getText().toString(), Color.rgb(0, 200, 83), Color.WHITE, Snackbar.LENGTH_LONG);

                    // The 2000 ms delay keeps the activity open long enough for the long green
                    // snackbar to be seen before finish.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onError() {
                // Re-enabling the button lets the user retry with the same entries, since nothing
                // was cleared.
                loader.dismiss();
                send.setEnabled(true);

                VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_network_issue),
                        Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    private void query() {
        // Sends dateFinal and time from single mode; unlike queryEvent, type is the spinner
        // position even when the spinner is hidden. The callback mirrors queryEvent's, so a change
        // to one should be made in both.
        Request.executeEncrypted("visitOnline.php", "post&email=" + Uri.encode(emailVisit.getText().toString()) +
                "&nameVisited=" + Uri.encode(Login.Instance().getName()) + "&lastName=&nameVisit=" + Uri.encode(nameVisit.getText().toString()) +
                "&reason=" + Uri.encode(reasonVisit.getText().toString()) + "&date=" + dateFinal +
                "&time=" + time + "&type=" + typeVisit.getSelectedItemPosition(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject object) throws Exception {
                if (isNumeric(emailVisit.getText().toString())) {
                    loader.dismiss();

                    String idClient = String.valueOf(object.optInt("success"));

                    String message = getResources().getString(R.string.message_visit_online) + "\n"
                            + (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()
                            + "/VS/index.php?id=" + idClient;

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+52"
                            + emailVisit.getText().toString() + "&text=" + message));
                    startActivity(sendIntent);

                    finish();
                } else {
                    loader.dismiss();
                    VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.send_request_visit) +
                            emailVisit.getText().toString(), Color.rgb(0, 200, 83), Color.WHITE, Snackbar.LENGTH_LONG);

                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                }
            }

            @Override
            public void onError() {
                loader.dismiss();
                send.setEnabled(true);

                VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_network_issue),
                        Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
            }
        });
    }

    public void onClickDataTime(View view) {
        // A scheduled visit has its date fixed, so only the time is asked for.
        if (scheduleVisit)
            obtenerHora();
        else
            obtenerFecha();
    }

    private void obtenerFecha() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based; index 2 with day 5 becomes mesFormateado "03" and
                // diaFormateado "05".
                final int mesActual = monthOfYear + 1;

                //Formateo el dia obtenido: antepone el 0 si son menores de 10
                diaFormateado = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                mesFormateado = (mesActual < 10) ? CERO + String.valueOf(mesActual) : String.valueOf(mesActual);


                yearData = year;

                // The time picker opens straight after the date; if it is cancelled, dateVisit
                // keeps its old text while the padded fields already hold the new date.
                obtenerHora();
            }
        }, anio, mes, dia).show();
    }

    private void obtenerHora() {

        // The false flag shows a 12-hour dialog, but hourOfDay still arrives as 0 to 23.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                //Formateo el hora obtenido: antepone el 0 si son menores de 10
                horaFormateada = (hourOfDay < 10) ? String.valueOf(CERO + hourOfDay) : String.valueOf(hourOfDay);
                //Formateo el minuto obtenido: antepone el 0 si son menores de 10
                minutoFormateado = (minute < 10) ? String.valueOf(CERO + minute) : String.valueOf(minute);
                //Obtengo el valor a.m. o p.m., dependiendo de la seleccion del usuario


                if (hourOfDay < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }

                if (!scheduleVisit) {
                    // Relies on obtenerFecha having just set the padded fields and yearData; with
                    // yearData Y, "05" and "03" give "05/03/Y" here and "Y-03-05" below.
                    date = diaFormateado + BARRA + mesFormateado + BARRA + yearData;


                    dateFinal = yearData + GUION + mesFormateado + GUION + diaFormateado;
                }

                time = horaFormateada + DOS_PUNTOS + minutoFormateado + " " + AM_PM;

                // In scheduled mode date still holds the text from setDateSchedule, so only the
                // time part changes.
                dateVisit.setText(date + getResources().getString(R.string.of_the) + time);
            }
        }, hora, minuto, false).show();
    }

    public void onClickContacts(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // With the permission held the picker opens; otherwise a short toast is shown and the
            // permission is asked for again, with the answer handled in
            // onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                DialogPickContact.build(this, new DialogPickContact.DialogPickContactListener() {
                    @Override
                    public void onSelected(String email, String name) {
                        // The chosen email always replaces the field, but the name is filled only
                        // when empty so a typed name is kept.
                        emailVisit.setText(email);
                        if (nameVisit.getText().toString().isEmpty())
                            nameVisit.setText(name);
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.not_access_contacts),
                        Toast.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    public void onClickDataInit(View view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                final int mesActual = monthOfYear + 1;

                //Formateo el dia obtenido: antepone el 0 si son menores de 10
                diaFormateado = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                mesFormateado = (mesActual < 10) ? CERO + String.valueOf(mesActual) : String.valueOf(mesActual);


                yearData = year;

                // Overwrites the shared padded fields and yearData too, so a later single-date
                // time pick without a new date would reuse this day.
                dateInitF = yearData + GUION + mesFormateado + GUION + diaFormateado;

                // The field shows dd/MM/yyyy, while dateInitF holds the yyyy-MM-dd form that
                // queryEvent sends.
                dateInit.setText(diaFormateado + BARRA + mesFormateado + BARRA + yearData);
            }
        }, anio, mes, dia).show();
    }

    public void onClickDataFin(View view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                final int mesActual = monthOfYear + 1;

                //Formateo el dia obtenido: antepone el 0 si son menores de 10
                diaFormateado = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                mesFormateado = (mesActual < 10) ? CERO + String.valueOf(mesActual) : String.valueOf(mesActual);


                yearData = year;

                // The only place dateFinF is set, so range mode cannot send until this picker has
                // been used.
                dateFinF = yearData + GUION + mesFormateado + GUION + diaFormateado;

                // The field shows dd/MM/yyyy, while dateFinF holds the yyyy-MM-dd form that
                // queryEvent sends.
                dateFin.setText(diaFormateado + BARRA + mesFormateado + BARRA + yearData);
            }
        }, anio, mes, dia).show();
    }

    public void onClickHourInit(View view) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                //Formateo el hora obtenido: antepone el 0 si son menores de 10
                horaFormateada = (hourOfDay < 10) ? String.valueOf(CERO + hourOfDay) : String.valueOf(hourOfDay);
                //Formateo el minuto obtenido: antepone el 0 si son menores de 10
                minutoFormateado = (minute < 10) ? String.valueOf(CERO + minute) : String.valueOf(minute);
                //Obtengo el valor a.m. o p.m., dependiendo de la seleccion del usuario


                if (hourOfDay < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }

                // Also overwrites time, the value query sends in single mode.
                time = horaFormateada + DOS_PUNTOS + minutoFormateado + " " + AM_PM;

                // queryEvent reads this view's text directly as the start time, for example "09:30
                // a.m.".
                hourInit.setText(horaFormateada + DOS_PUNTOS + minutoFormateado + " " + AM_PM);
            }
        }, hora, minuto, false).show();
    }

    public void onClickHourFin(View view) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                //Formateo el hora obtenido: antepone el 0 si son menores de 10
                horaFormateada = (hourOfDay < 10) ? String.valueOf(CERO + hourOfDay) : String.valueOf(hourOfDay);
                //Formateo el minuto obtenido: antepone el 0 si son menores de 10
                minutoFormateado = (minute < 10) ? String.valueOf(CERO + minute) : String.valueOf(minute);
                //Obtengo el valor a.m. o p.m., dependiendo de la seleccion del usuario


                if (hourOfDay < 12) {
                    AM_PM = "a.m.";
                } else {
                    AM_PM = "p.m.";
                }

                // Only the view text is set; queryEvent reads it as timeF, and no field stores it.
                hourFin.setText(horaFormateada + DOS_PUNTOS + minutoFormateado + " " + AM_PM);
            }
        }, hora, minuto, false).show();
    }
}
