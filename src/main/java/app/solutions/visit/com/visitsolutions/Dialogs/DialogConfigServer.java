/*
 * Lets the user enter a server domain, resolves it through Request.executeServer, stores the
 * answer in the Login singleton and then confirms the connection with an encrypted check call. The
 * text box opens pre-filled with Login's current domain. The two requests are chained: the check
 * starts only inside the first callback, after Login has been updated. The listener's onclose
 * fires only when that check returns "success", so any failure leaves the dialog open with a
 * toast. Cancel calls onclose without touching Login.
 */
package app.solutions.visit.com.visitsolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.SplashScreen;

import org.json.JSONObject;

public class DialogConfigServer extends Dialog {

    private LinearLayout linearLayout;
    private Button btnAccept, btnCancel;
    private EditText nameServer;

    private InterfaceClose listener;

    /**
     * A new Loader is created on each accept click and dismissed in every success and error branch
     * below.
     */
    private Loader loader;


    public DialogConfigServer(@NonNull Context context) {
        super(context);
    }

    public void setListener(InterfaceClose listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_configuration);
        // deshabilitar el botón de atrás
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        finds();
        onclicksBtns();
    }


    private void finds(){
        btnAccept = findViewById(R.id.dialogConfigurationButtonSaveIP);
        btnCancel = findViewById(R.id.dialogConfigurationButtonCancelIP);

        linearLayout = findViewById(R.id.dialogConfigurationLinearLayout);

        nameServer   = findViewById(R.id.dialogConfigurationEditTextIP);
        // Pre-filling with the stored domain means saving without edits resolves the same domain
        // again.
        nameServer.setText(Login.Instance().getDomain());
    }

    private void onclicksBtns(){
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onclose();
                }
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the keyboard is accepting text, toggleSoftInput flips its shown state
                // before the loader appears.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                loader = new Loader(getContext());
                loader.show();
                // The trimmed domain is appended to the query path, e.g. "  demo " becomes
                // "-root/server/?get&server=demo".
                Request.executeServer("-root/server/?get&server="+nameServer.getText().toString().trim(), new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject object) throws Exception {
                        // Only a response with a "server" key counts as found; its nested object
                        // supplies the address and the isSecure flag.
                        if (object.has("server")){
                            Login.Instance().setDirectionIP(object.optJSONObject("server").optString("server"));
                            Login.Instance().setDomain(nameServer.getText().toString().trim());
                            // An isSecure of 1 enables SSL; any other number, or a missing key
                            // that optInt turns into 0, disables it.
                            Login.Instance().setSSL(object.optJSONObject("server").optInt("isSecure")==1);

                            // This call starts only after Login holds the new address, domain and
                            // SSL flag.
                            Request.executeEncrypted("check.php", "check", new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject object) throws Exception {
                                    if (object.has("success")){
                                        loader.dismiss();
                                        // The integer under "success" is stored in the shared
                                        // SplashScreen.version before the listener is told the
                                        // setup finished.
                                        SplashScreen.version = object.optInt("success");
                                        if (listener != null){
                                            listener.onclose();
                                        }
                                    } else {
                                        // A reply without "success" is handled like a network
                                        // error: the loader closes, a toast appears and the dialog
                                        // stays.
                                        loader.dismiss();
                                        Toast.makeText(getContext(),"Problema de red, por favor verifica tu conexión",Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError() {
                                loader.dismiss();
                                    Toast.makeText(getContext(),"Problema de red, por favor verifica tu conexión",Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // No server for this domain: the loader goes and the dialog stays for another try.
                            loader.dismiss();
                            Toast.makeText(getContext(),"Problema al configurar tu servidor, por favor verifica tu información o tu conexión a internet",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed lookup leaves Login unchanged, because the setters run only in
                        // onResult.
                        loader.dismiss();
                        Toast.makeText(getContext(),"Problema al configurar tu servidor, por favor verifica tu información o tu conexión a internet",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
