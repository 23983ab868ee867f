/*
 * Login screen: on creation it registers itself with the shared Request and VisitSolutions
 * helpers, then asks for camera permission if it is missing. A settings button opens a server
 * configuration dialog. The login button sends the typed user and password to oauth.php. A
 * login_success answer copies the returned user fields into the Login singleton, then
 * PrincipalActivity starts and this screen finishes, so later screens read the user from that
 * singleton. login_fail, login_fail_pwd, network errors and empty fields each show a snackbar on
 * the screen layout.
 */
package app.solutions.visit.com.visitsolutions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private EditText user;
    private EditText password;
    private LinearLayout linearLayout;
    private DialogConfigServer dialogConfigServer;
    /**
     * Identifies the camera request when its answer reaches onRequestPermissionsResult; both
     * places must use the same value.
     */
    private static final int REQUEST_CAMERA = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //App Context
        Request.context(this);
        // Sets the activity and the context before any login attempt or message can run, so both
        // refer to this screen.
        VisitSolutions.setActivity(this);
        VisitSolutions.context = this;
        finds();
        // Asks only when the permission is missing; the user's answer arrives later in
        // onRequestPermissionsResult, not here.
        checkAndRequestPermissions();
    }

    private void finds() {
        user     = findViewById(R.id.activityMainEditTextUser);
        password = findViewById(R.id.activityMainEditTextPassword);
        linearLayout = findViewById(R.id.activityMaiLinearLayout);
    }

    //Check permisos de camara
    private void checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        boolean cameraGranted = cameraPermission == PackageManager.PERMISSION_GRANTED;


        if (!cameraGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled; other codes pass through without action.
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array, which Android returns when the request is
                // interrupted, counts as denied, so the toast shows then too.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getResources().getString(R.string.permission_accept_camera), Toast.LENGTH_LONG).show();
                }
        }
    }

    //***********************CONFIGURACIÓN DE IP*******************************
    //Dialog botón configuración
    public void onClickSettings(View view){
        // A new dialog is built on each tap, and its close listener dismisses that same instance.
        dialogConfigServer = new DialogConfigServer(this);
        dialogConfigServer.show();

        dialogConfigServer.setListener(new InterfaceClose() {
            @Override
            public void onclose() {
                dialogConfigServer.dismiss();
            }
        });

    }
    //***********************LOGIN*******************************
    public void onClickLogin(View view){

        // The loader is shown before the fields are checked, so the empty-field branch also has to
        // dismiss it.
        final Loader loader = new Loader(this);
        loader.show();

        // Both fields must be non-empty; the text is not trimmed, so spaces alone pass this check.
        if(!user.getText().toString().isEmpty() && !password.getText().toString().isEmpty()){

            // The body is the action name followed by &user= and &password= pairs, with the typed
            // values encoded.
            Request.executeEncrypted("oauth.php", "oauthAdmin" + "&user="+Uri.encode(user.getText().toString())
                    + "&password="+ Uri.encode(password.getText().toString()), new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {
                    if(response.has("login_success")){

                        // The user data sits under login_success then login; optInt and optString
                        // give 0 or an empty string for missing keys, so absent fields are stored
                        // as such.
                        JSONObject json = response.optJSONObject("login_success").optJSONObject("login");
                        //CREAR INSTANCIA SINGLETON
                        Login lgn = Login.Instance();

                        //ENVIAMOS LOS PARAMETROS RECIBIDOS EN LA INSTANCIA
                        lgn.setId(json.optInt("id"));
                        lgn.setUser(json.optString("user"));
                        lgn.setName(json.optString("name"));
                        lgn.setDepartment(json.optString("department"));
                        lgn.setJob(json.optString("job"));
                        lgn.setEmail(json.optString("mail"));
                        loader.dismiss();
                        //IR A PRINCIPAL
                        startActivity(new Intent(MainActivity.this, PrincipalActivity.class));
                        // Finishing here removes the login screen from the back stack, so Back
                        // from PrincipalActivity does not return to it.
                        finish();

                    }else if(response.has("login_fail")){
                        // Server answers use a black snackbar, while network errors and empty
                        // fields use a red one.
                        VisitSolutions.UI.message(MainActivity.this.linearLayout,
                                MainActivity.this.getResources().getString(R.string.user_not_register), Color.BLACK, Color.WHITE,Snackbar.LENGTH_SHORT);
                        loader.dismiss();
                    }else if(response.has("login_fail_pwd")){
                        VisitSolutions.UI.message(linearLayout,
                                MainActivity.this.getResources().getString(R.string.failed_password), Color.BLACK, Color.WHITE,Snackbar.LENGTH_SHORT);
                        loader.dismiss();
                    }
                }
                @Override
                public void onError() {
                    // onError covers a failed request, so the message asks the user to retry
                    // because of the network.
                    VisitSolutions.UI.message(linearLayout,
                            MainActivity.this.getResources().getString(R.string.try_again_network_issue), Color.RED, Color.WHITE,Snackbar.LENGTH_SHORT);
                    loader.dismiss();
                }
            });

        }else{
            VisitSolutions.UI.message(linearLayout, MainActivity.this.getResources().getString(R.string.field_is_empty), Color.RED, Color.WHITE,Snackbar.LENGTH_SHORT);
            loader.dismiss();
        }
    }//FIN login
}
