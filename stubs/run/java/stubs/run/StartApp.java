// Starts the app under Robolectric, as Android starts it (App, then the launcher's SplashScreen),
// against the visits server named by -Dvisits.directory (the stand-in: see README.md), follows the
// screens it opens, and writes a PNG of the screen it reaches. With -Dvisits.domain=D it enters D in
// the server dialog, as a user would. Run: mvn -q test -Dtest=StartApp (see README.md).
package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.solutions.visit.com.visitsolutions.AppTestBase;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("visits.directory") == null) {
            System.setProperty("visits.directory", "http://127.0.0.1:8090/VS");
        }
        String domain = System.getProperty("visits.domain");
        SplashScreen splashScreen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity screen = splashScreen;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestBase.waitFor("the splash's check", () -> dialog() != null || shadowOf(splashScreen).peekNextStartedActivity() != null);
        if (dialog() instanceof DialogConfigServer && domain != null) {
            ((EditText) dialog().findViewById(R.id.dialogConfigurationEditTextIP)).setText(domain);
            dialog().findViewById(R.id.dialogConfigurationButtonSaveIP).performClick();
            AppTestBase.waitFor("the server dialog", () -> dialog() == null || shadowOf(splashScreen).peekNextStartedActivity() != null);
        }
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        File png = new File(System.getProperty("visits.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + screen.getClass().getSimpleName() + (dialog() != null ? " with " + dialog().getClass().getSimpleName() : "") + ": " + png);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Bitmap draw(Activity screen) {
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        if (dialog() != null) {
            View dialogWindow = dialog().getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        return bitmap;
    }
}
