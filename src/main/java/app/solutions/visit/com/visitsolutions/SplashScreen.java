/*
 * Startup screen: one second after each start it sends a check to check.php and stores the
 * returned success number in the static version field. If Login holds a user id, it then asks
 * oauth.php for that session. Status 0 opens PrincipalActivity, any other status sends an empty
 * token to the server, clears the local session and opens MainActivity, and an answer without
 * session opens MainActivity. If the first request fails, a stored domain leads to FailedNetwork;
 * otherwise a server configuration dialog opens, and closing it opens MainActivity. Each branch
 * that leaves starts one activity and finishes this one, and onStop drops a delayed check that has
 * not run yet.
 */
package app.solutions.visit.com.visitsolutions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.solutions.visit.com.visitsolutions.Activitys.FailedNetwork;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import org.json.JSONObject;

public class SplashScreen extends Activity {

    // Delay Splash (1000 = 1 second)
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Public and static, so it lives for the whole process; it starts at 1 and is replaced by the
     * check's success value, or 0 when that key is missing.
     */
    public static int version = 1;

    private DialogConfigServer dialogConfigServer;
    private String action = "";
    /**
     * Created with the activity on the main thread, so the delayed check and every activity start
     * in its callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Set again in onStart, so after a restart the stored activity is this screen again.
        VisitSolutions.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VisitSolutions.setActivity(this);


        // The delayed check is scheduled on every onStart, so a splash that was stopped and shown
        // again runs the check again. onStop drops a check that has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Request.executeEncrypted("check.php","check",
                       new CallbackRequest() {
                           //La aplicación si responde, la DB no se caido
                           @Override
                           public void onResult(JSONObject response) throws Exception {
                               //Versión de la app, sincronización
                               version = response.optInt("success");

                               // A stored id of 0 means nobody logged in, so the session check is
                               // skipped and the login screen opens.
                               if(Login.Instance().getId() != 0){

                                   Request.executeEncrypted("oauth.php",
                                           "session_view"+"&id="+Login.Instance().getId(),
                                           new CallbackRequest() {
                                               @Override
                                               public void onResult(JSONObject response) throws Exception {
                                                   if(response.has("session")){
                                                       // Only status 0 keeps the session; any other value
                                                       // leads to the logout path below.
                                                       if(response.optJSONObject("session").optInt("status") == 0){
                                                               //VIENE DE SER VALIDO
                                                               startActivity(new Intent(SplashScreen.this,
                                                                       PrincipalActivity.class));
                                                               finish();
                                                       }else{

                                                               // Sends an empty token for this name. The local
                                                               // session fields are cleared only after the server
                                                               // answers, and then the login screen opens. On error
                                                               // the network failure screen opens.
                                                               Request.executeEncrypted("validate_token.php",
                                                                       "token="+""+"&name="+Login.Instance().getName(), new CallbackRequest() {
                                                                   @Override
                                                                   public void onResult(JSONObject response) throws Exception {
                                                                       // Every session field is reset; the id goes back to
                                                                       // 0, so the next start goes straight to the login
                                                                       // screen.
                                                                       Login lgn = Login.Instance();
                                                                       lgn.setId(0);
                                                                       lgn.setUser("");
                                                                       lgn.setName("");
                                                                       lgn.setEmail("");
                                                                       lgn.setJob("");
                                                                       lgn.setDepartment("");
                                                                       lgn.setVisitNotification(0);
                                                                       lgn.setAvaible(0);

                                                                       startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                                                       finish();
                                                                   }
                                                                   @Override
                                                                   public void onError() {
                                                                       //Cuando falla
                                                                       startActivity(new Intent(SplashScreen.this, FailedNetwork.class));
                                                                       finish();
                                                                   }
                                                               });
                                                       }
                                                   }else{
                                                       // No session for this id: the user logs in again.
                                                       startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                                       finish();
                                                   }
                                               }
                                               @Override
                                               public void onError() {
                                                   // A failed session request goes to the network
                                                   // failure screen, even though the first check
                                                   // succeeded.
                                                   startActivity(new Intent(SplashScreen.this, FailedNetwork.class));
                                                   finish();
                                               }
                                           });

                               }else{
                                   startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                   finish();
                               }
                           }
                           @Override
                           public void onError() {
                               // With a domain already stored, a failed check opens the network
                               // failure screen; with none stored, the user is first asked for the
                               // server.
                               if(!Login.Instance().getDomain().equals("")){
                                   startActivity(new Intent(SplashScreen.this,
                                           FailedNetwork.class));
                                   finish();
                               }else{
                                   //SI FALLA LAS REQUEST DA ERROR DE REDE SELCCIONAR IP DE SERVIDOR
                                   dialogConfigServer = new DialogConfigServer(SplashScreen.this);
                                   dialogConfigServer.show();
                                   dialogConfigServer.setListener(new InterfaceClose() {
                                       @Override
                                       public void onclose() {
                                           // Closing the dialog always leads to the login screen;
                                           // the check is not run again here.
                                           dialogConfigServer.dismiss();
                                           startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                           finish();
                                       }
                                   });

                               }
                           }
                       });
            }
        }, this.SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message on this handler, which holds
        // only the delayed splash check.
        handler.removeCallbacksAndMessages(null);
    }


}
