/*
 * Recovery screen that the list activities open when a network load fails. It offers two ways
 * forward: retry through SplashScreen, or open DialogConfigServer and continue to MainActivity
 * once the dialog reports that it closed.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceClose;
import app.solutions.visit.com.visitsolutions.MainActivity;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.SplashScreen;

public class FailedNetwork extends AppCompatActivity {

    private DialogConfigServer dialogConfigServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_network);
    }

    /**
     * A new dialog is created on each tap, and its close listener is attached right after it is
     * shown.
     */
    public void onClickConfigureServer(View view) {
        dialogConfigServer = new DialogConfigServer(this);
        dialogConfigServer.show();

        dialogConfigServer.setListener(new InterfaceClose() {
            @Override
            public void onclose() {
                // Finishing here, and in onClickRetry, keeps this screen off the back stack once
                // the user moves on.
                startActivity(new Intent(FailedNetwork.this, MainActivity.class));
                finish();
            }
        });
    }

    public void onClickRetry(View view) {
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }
}
