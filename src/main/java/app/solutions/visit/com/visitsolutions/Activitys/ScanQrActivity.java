/*
 * Scans a QR code to start (typeScan 1) or end (typeScan 2) the visit whose id arrives in the
 * "idV" intent extra. The mode arrives in "idSc". Decoded text must equal that id before visit.php
 * is called with officeInt or officeOut and the URL-encoded text. A successful call shows a toast
 * and closes the screen; ending also sets the static outState to 1. The camera preview starts in
 * onResume and is released in onPause, and tapping the scanner view restarts it.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScanQrActivity extends AppCompatActivity {
    private CodeScanner codeScanner;
    private CodeScannerView scannerView;
    /**
     * typeScan is 1 to start and 2 to end; any other value sends no request. idV is the expected
     * visit id. Both stay 0 when the intent has no extras.
     */
    private int typeScan=0;
    private int idV=0;
    /**
     * Static, so it outlives this activity. It is set to 1 after a visit ends and is never reset
     * in this class.
     */
    public static int outState;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        finds();
        setData();
        methodQR();
    }

    private void methodQR(){
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // The decode callback posts its work to the UI thread, since it shows toasts and
                // the loader and restarts the scanner.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Loader loader = new Loader(ScanQrActivity.this);
                        // A code of another visit sends no request: the user is asked to scan again.
                        if ((typeScan==1 || typeScan==2) && !result.getText().equals(String.valueOf(idV))){
                            // In end mode the preview restarts so another code can be scanned at
                            // once. In start mode the user taps the scanner view to restart it.
                            if (typeScan==2) codeScanner.startPreview();
                            Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.try_again_QR), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (typeScan==1){
                            // With idV 42 and a scanned "42", the parameters are
                            // "officeInt&id=42".
                            Request.executeEncrypted("visit.php", "officeInt&id="+encodeParam(result.getText()), new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject response) throws Exception {
                                    // The scanned text was checked against the expected visit id
                                    // before the request. The screen closes only when they match.
                                    if (result.getText().equals(String.valueOf(idV))){
                                        loader.dismiss();
                                        Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.visit_start), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else {
                                        loader.dismiss();
                                        Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.try_again_QR), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError() {
                                    loader.dismiss();
                                    Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.try_again_network_issue), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else if (typeScan==2){
                            Request.executeEncrypted("visit.php", "officeOut&id="+encodeParam(result.getText()), new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject response) throws Exception {
                                    if (result.getText().equals(String.valueOf(idV))){
                                            loader.dismiss();
                                            Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.visit_end), Toast.LENGTH_SHORT).show();
                                            finish();
                                            // finish only schedules the close, so this assignment
                                            // still runs.
                                            outState = 1;
                                    }else {
                                        loader.dismiss();
                                        // Restarts scanning so the user can retry without tapping.
                                        codeScanner.startPreview();
                                        Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.try_again_QR), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError() {
                                    loader.dismiss();
                                    codeScanner.startPreview();
                                    Toast.makeText(ScanQrActivity.this, getResources().getString(R.string.try_again_network_issue), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
            }
        });

        // Restarts the preview after a decode, which start mode needs before a retry.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeScanner.startPreview();
            }
        });
    }

    /**
     * URL-encodes a value in UTF-8; for example, "a b&c" becomes "a+b%26c". String.valueOf turns
     * null into "null". Every Java platform supports UTF-8, so the catch only wraps the checked
     * exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing Bundle leaves both fields at 0, and Bundle.getInt also returns 0 for a missing
     * key.
     */
    private void setData() {
        Bundle bu = this.getIntent().getExtras();
        if (bu != null) {
            typeScan = bu.getInt("idSc");
            idV = bu.getInt("idV");
        }
    }

    private void finds(){
        scannerView = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this,scannerView);
    }

    /**
     * Starts the preview each time the screen comes to the front, including the first time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    /**
     * Releases the camera before super.onPause, so it is free while this screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        codeScanner.releaseResources();
        super.onPause();
    }
}
