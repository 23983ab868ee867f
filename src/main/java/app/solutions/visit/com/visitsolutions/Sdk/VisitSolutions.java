/*
 * Static helpers and shared state: the current Activity and application Context that ConfigSave
 * uses for its files, a numeric-string check, a coloured Snackbar helper and a bitmap export for
 * sharing.
 */
package app.solutions.visit.com.visitsolutions.Sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Service.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class VisitSolutions {
    private static volatile VisitSolutions instance;
    private static Activity activity;
    public static Context context;
    /**
     * Accepts an optional minus sign, digits and an optional fraction: '-12.5' and '7' match, but
     * '+3', '.5' and '1e3' don't. A null string throws.
     */
    public static boolean isNumeric(String string)
    {
        return string.matches("-?\\d+(\\.\\d+)?");
    }

    public static class UI {
        /**
         * length is a Snackbar duration. The text view is found by the design library's
         * snackbar_text id so it can be recoloured.
         */
        public static void message(View view, String text, int backgroundColor, int textColor, int length) {
                Snackbar snackbar = Snackbar.make(view, text, length);
                snackbar.getView().setBackgroundColor(backgroundColor);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(textColor);
                snackbar.show();
        }
    }

    /**
     * Writes a PNG under a timestamped name in the app's external pictures folder and returns a
     * file Uri. It returns null if the file can't be opened. The value 90 has no effect, because
     * PNG is lossless.
     */
    public static Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        File file = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bmpUri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        VisitSolutions.activity = activity;
    }
}
