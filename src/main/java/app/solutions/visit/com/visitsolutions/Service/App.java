/*
 * Sets up process-wide state when the application starts: it keeps a static reference to itself so
 * getContext can return the application context, hands contexts to the Sdk classes, and starts the
 * notification listener service.
 */
package app.solutions.visit.com.visitsolutions.Service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

public class App extends Application {

    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because getContext on the next line reads mInstance.
        mInstance = this;
        VisitSolutions.context = getContext();
        Request.context(this);

        Log.e("VS", "##########ONCREATEAPP");
        startService(new Intent(this, NotificationListenerExampleService.class));
        Login.Instance().getId();


    }


    public static Context getContext(){
        return mInstance.getApplicationContext();
    }
}
