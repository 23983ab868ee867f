/*
 * Main menu shown after login. On creation it registers itself with Request and VisitSolutions,
 * finds its views, may ask for the overlay permission, sends the Firebase instance token, reads
 * the user's availability and loads the visit-list setting into ListV. Each resume refreshes
 * profile fields in the Login singleton, reloads the profile picture without any cache and shows
 * the number of visits from Visits.loadVisits. The availability switch, its label and the
 * checkAvaible flag are kept in step by switching(), which sends a change to avaible.php when the
 * user confirms turning it off or turns it on. Exiting with Back takes two presses without leaving
 * the screen in between.
 */
package app.solutions.visit.com.visitsolutions;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Activitys.HistoryVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.MyVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.NewVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ProfileActivity;
import app.solutions.visit.com.visitsolutions.Activitys.VisitsScheduleActivity;
import app.solutions.visit.com.visitsolutions.DataClass.Visits;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogAcceptPermission;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;
import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseData;
import app.solutions.visit.com.visitsolutions.Sdk.ListV;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PrincipalActivity extends AppCompatActivity {

    private TextView nameUser;

    /**
     * Built when the object is created, before onCreate, from the Login values at that moment:
     * https or http from getSSL, the host from getDirectionIP, then the user id; for id 7 the path
     * ends in /VS/uploads/7_profile.JPG.
     */
    private String ImageUrl = (Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP()+"/VS/uploads/"+Login.Instance().getId()+"_profile.JPG";
    private CircleImageView imageView;
    private Switch aSwitch;
    private TextView tittleSwitch;
    private DialogLogOut dialogAvaible;
    private LinearLayout linearLayout;

    /**
     * Set by the first Back press and cleared in onPause, so only a second press while the screen
     * stays visible exits.
     */
    private boolean finish = false;
    /**
     * Sent with the overlay settings intent as its request code.
     */
    public static final int REQUEST_CODE = 10101;
    /**
     * Set when the user accepts the overlay dialog and read on the next onResume, which then moves
     * on to the notification listener settings.
     */
    private boolean requestPermission = false;
    private DialogAcceptPermission dialogAcceptPermission;
    /**
     * True while code puts the switch back on after a cancel or a failed turn-off, so the
     * listener's on branch sends nothing; it stays true until a confirmed turn-off sets it false.
     */
    private boolean checkAvaible = false;
    private TextView visitsActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //App Context
        Request.context(this);
        //App Activity
        VisitSolutions.setActivity(this);
        setContentView(R.layout.activity_principal);
        // Views must be found before avaible() and token() run, because their callbacks use
        // aSwitch, tittleSwitch and linearLayout.
        finds();
        permissionPrincipal();
        token();
        avaible();

        listVisit();
    }

    //CARGAR LA CONFIGURACIÓN DEL LISTADO DE VISITAS
    private void listVisit() {
        Request.executeEncrypted("config.php", "get", new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // The flag is true only when ia is 1; any other value, including a missing key
                // that optInt reads as 0, sets false.
                int ia = response.optJSONObject("config").optInt("ia");
                    if(ia == 1)
                        ListV.Instance().setListV(true);
                    else
                        ListV.Instance().setListV(false);
            }
            // On error ListV keeps whatever value it had before.
            @Override public void onError() {   }
        });
    }

    //OBTENER INFORMACION DEL PERFIL
    private void profile() {
        // Runs on every resume and refreshes only mail, department and job; the name and id from
        // login are left as they are.
        Request.executeEncrypted("oauth.php", "session_view"+"&id="+Login.Instance().getId(),
                new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject response) throws Exception {
                        // An answer without session leaves the stored profile fields unchanged.
                        if(response.has("session")){
                            Login.Instance().setEmail(response.optJSONObject("session").optString("mail"));
                            Login.Instance().setDepartment(response.optJSONObject("session").optString("department"));
                            Login.Instance().setJob(response.optJSONObject("session").optString("job"));
                        }
                    }
                    @Override
                    public void onError() {
                    }
                });
    }

    private void avaible() {
        // The availability check is keyed by the user's name, not the id.
        Request.executeEncrypted("avaible.php", "check"+"&user="+Login.Instance().getName(),
                new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject response) throws Exception {
                        if(response.has("notAvaible")){
                            // switching() is attached only after this call, so turning the switch
                            // off here does not trigger the listener and its confirm dialog.
                            aSwitch.setChecked(false);
                            tittleSwitch.setText(getResources().getString(R.string.not_avaible));
                            tittleSwitch.setTextColor(Color.rgb(184, 10, 44));
                            switching();
                        }else{
                            // Any answer without notAvaible leaves the switch and label as they
                            // were, and only adds the listener.
                            switching();
                        }
                    }
                    @Override
                    public void onError() {
                        // The switch still gets its listener, so a change reaches the server.
                        switching();
                    }
                });
    }

    //FIREBASE - CAPTURAR TOKEN Y ENVIARLO AL SERVIDOR
    private void token() {

        // The visit notification counter is reset to 0 each time this screen is created, even when
        // no user is logged in.
        Login.Instance().setVisitNotification(0);
        // An id of 0 means no logged-in user, the same test the splash screen uses, so only a
        // logged-in user's token is sent.
        if(Login.Instance().getId() != 0){
            Task<InstanceIdResult> instanceResult = FirebaseInstanceId.getInstance().getInstanceId();

            instanceResult.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    //INSERTAR TOKEN EN EL SERVIDOR
                    Request.executeEncrypted("validate_token.php", "token="+instanceIdResult.getToken()
                            +"&name="+Login.Instance().getName(), new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject response) throws Exception {
                        }
                        @Override
                        public void onError() {
                        }
                    });
                }
            });
            // A failure to get the instance id is ignored, and nothing is sent to the server.
            instanceResult.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }

    }

    private void permissionPrincipal() {
        // The overlay permission is a user-granted setting only from API 23, so older devices skip
        // the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                dialogAcceptPermission = new DialogAcceptPermission(this);
                dialogAcceptPermission.show();
                dialogAcceptPermission.setListener(new InterfaceClose() {
                    @Override
                    public void onclose() {
                        dialogAcceptPermission.dismiss();
                        // Set before leaving for settings, so the onResume that runs on return
                        // continues with the notification listener step.
                        requestPermission = true;
                        // The package: URI opens the overlay setting for this app rather than the
                        // general list.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        }
    }

    //Encontrar UI
    private void finds() {
        nameUser = findViewById(R.id.activityPrincipalName);
        nameUser.setText(Login.Instance().getName());
        imageView = findViewById(R.id.activityPrincipalImageViewP);
        aSwitch = findViewById(R.id.activityPrincipalSwitchAvaible);
        tittleSwitch = findViewById(R.id.activityPrincipalTwAvaible);
        linearLayout = findViewById(R.id.activityPrincipalLinearLayout);
        visitsActive = findViewById(R.id.activityPrincipalVisitActiveSize);
    }

    //Cambio de estado del Switch
    private void switching() {
        // Setting a new listener replaces the previous one, so calling switching() again does not
        // add a second listener.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Reads the switch itself rather than b; both hold the new state.
                if(!aSwitch.isChecked()){
                    dialogAvaible = new DialogLogOut(PrincipalActivity.this);
                    //1 es para no disponible
                    dialogAvaible.setLogOut(1);
                    dialogAvaible.show();

                    dialogAvaible.setListener(new InterfaceCloseData() {
                        @Override
                        public void onclose(int key) {
                            // Key 0 is the cancel case: the switch goes back on with checkAvaible
                            // true, so the on branch sends nothing; any other key confirms turning
                            // off.
                            if(key == 0){
                                checkAvaible = true;
                                aSwitch.setChecked(true);
                                dialogAvaible.dismiss();
                            }else{
                                checkAvaible = false;
                                // The label changes before the server answers, and onError sets it
                                // back.
                                tittleSwitch.setText(getResources().getString(R.string.not_avaible));
                                tittleSwitch.setTextColor(Color.rgb(184, 10, 44));

                                Request.executeEncrypted("avaible.php", "change"+"&user="+Login.Instance().getName(),
                                        new CallbackRequest() {
                                            @Override
                                            public void onResult(JSONObject response) throws Exception {
                                                // A confirmed turn-off stores 1 and a turn-on stores
                                                // 0; the dialog stays open until the server answers.
                                                Login.Instance().setAvaible(1);
                                                dialogAvaible.dismiss();
                                            }
                                            @Override
                                            public void onError() {
                                                tittleSwitch.setText(getResources().getString(R.string.avaible));
                                                tittleSwitch.setTextColor(Color.rgb(0, 200, 83));
                                                // As on cancel: the switch comes back on without sending a change,
                                                // and the dialog closes, so a second accept can't turn the user
                                                // off while the switch shows on.
                                                checkAvaible = true;
                                                aSwitch.setChecked(true);
                                                dialogAvaible.dismiss();
                                                VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_operation),
                                                        Color.BLACK, Color.WHITE,Snackbar.LENGTH_SHORT);
                                            }
                                        });
                            }
                        }
                    });

                }else{
                    // Skipped when the switch came back on through code after a cancel or a failed
                    // turn-off.
                    if(!checkAvaible){

                        tittleSwitch.setText(getResources().getString(R.string.avaible));
                        tittleSwitch.setTextColor(Color.rgb(0, 200, 83));
                        // Both directions send the same change action; the request carries only
                        // the user name, not the target state.
                        Request.executeEncrypted("avaible.php", "change"+"&user="+Login.Instance().getName(),
                                new CallbackRequest() {
                                    @Override
                                    public void onResult(JSONObject response) throws Exception {
                                        Login.Instance().setAvaible(0);
                                    }
                                    @Override
                                    public void onError() {
                                        tittleSwitch.setText(getResources().getString(R.string.not_avaible));
                                        tittleSwitch.setTextColor(Color.rgb(184, 10, 44));
                                        // Put back without the listener, which would ask again to turn it off.
                                        aSwitch.setOnCheckedChangeListener(null);
                                        aSwitch.setChecked(false);
                                        // The listener is attached again once the switch is back
                                        // off, so later changes are handled again.
                                        switching();
                                        VisitSolutions.UI.message(linearLayout, getResources().getString(R.string.try_again_operation),
                                                Color.BLACK, Color.WHITE,Snackbar.LENGTH_SHORT);
                                    }
                                });
                    }
                }

            }
        });
    }

    public void onClickMyVisits(View view) {
        startActivity(new Intent(PrincipalActivity.this, MyVisitsActivity.class));
    }

    public void onClickNewVisit(View view) {
        startActivity(new Intent(PrincipalActivity.this, NewVisitActivity.class));
    }

    //Perfil del usuario
    public void onClickProfile(View view) {
        startActivity(new Intent(PrincipalActivity.this, ProfileActivity.class));
    }

    public void onClickHistory(View view) {
        startActivity(new Intent(PrincipalActivity.this, HistoryVisitsActivity.class));
    }

    @Override
    public void onBackPressed() {

        if(finish){
            // Second press while the flag is still set: the normal Back handling runs and leaves
            // the screen.
            super.onBackPressed();
        }else{
            Toast.makeText(this, getResources().getString(R.string.press_enter_exit), Toast.LENGTH_SHORT).show();
            finish = true;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the first press, so the two presses must both happen while it
        // stays visible.
        finish = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume right after onCreate, so profile data is requested at
        // every display.
        profile();
        if(requestPermission){
            // Asked once after the overlay settings, not on every later resume.
            requestPermission = false;
            final String pkgName = getApplicationContext().getPackageName();
            final Set<String> availableListeners = NotificationManagerCompat
                    .getEnabledListenerPackages(getApplicationContext());

            // The settings page opens only when this package is not yet an enabled notification
            // listener; FLAG_ACTIVITY_NEW_TASK is needed because it is started from the
            // application context.
            if (!availableListeners.contains(pkgName)) {
                getApplicationContext().startActivity(new Intent(
                        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // Memory and disk caches are both off, and a failed load shows img_profile instead.
        RequestOptions myOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.img_profile);
        // The current time is appended as a query value, so each resume requests a different URL
        // and gets a fresh picture from the server.
        Glide.with(this).load(ImageUrl+"?date=" + Calendar.getInstance().getTime().toString()).apply(myOptions).into(imageView);

        totalVisits();
    }

    private void totalVisits() {
        Visits.loadVisits(new Callback<List<Visits>>() {
            @Override
            public void onResult(List<Visits> visits) {
                // Shows the size of the returned list as text; on failure the previous count stays
                // on screen.
                visitsActive.setText(visits.size()+"");
            }
            @Override
            public void onFail() {
            }
        });
    }

    public void onClickVisitsSchedule(View view) {
        startActivity(new Intent(PrincipalActivity.this, VisitsScheduleActivity.class));
    }

}
