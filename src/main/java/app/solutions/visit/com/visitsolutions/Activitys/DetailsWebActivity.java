/*
 * Opens the server's web page for one visit in a WebView, using the int extra "idV" together with
 * the scheme and host supplied by Login.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

public class DetailsWebActivity extends AppCompatActivity {

    private WebView webView;
    private int idVisit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_web);
        webView = findViewById(R.id.activityDetailsWeb);

        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the "idV" key is missing. When there are no extras at all, no
            // page is loaded.
            idVisit = getIntent().getExtras().getInt("idV");
            webView.loadUrl((Login.Instance().getSSL() ? "https://" : "http://") + Login.Instance().getDirectionIP() + "/VS/main/files/index.php?key=" + idVisit);
        }
    }
}
