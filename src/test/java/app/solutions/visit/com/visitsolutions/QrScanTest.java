/*
 * Runs a visit's entry and exit through the QR scanner while the server config has isQRReader set
 * to 1. The test opens the second visit from the visit list and grants the camera permission the
 * visit screen asks for. It then feeds the scanner view QR bitmaps that the server's QR.php draws
 * for a given visit id. A code for another visit is rejected, and the matching code records the
 * entry or exit in that visit's intOffice or outOffice field.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.solutions.visit.com.visitsolutions.Activitys.DataVisitActivity;
import app.solutions.visit.com.visitsolutions.Activitys.MyVisitsActivity;
import app.solutions.visit.com.visitsolutions.Activitys.ScanQrActivity;

import com.budiyev.android.codescanner.CodeScannerView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Entry and exit through the QR scanner; the camera's frames are the QR codes the server draws. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends AppTestBase {

    /**
     * Fetches the PNG the server draws for the visit id and decodes it into a Bitmap that
     * CodeScannerView.frame can take.
     */
    private Bitmap qrCodeOf(int visit) throws Exception {
        try (InputStream png = new URL(server.url() + "/VS/QR.php/?id=" + visit).openStream()) {
            return BitmapFactory.decodeStream(png);
        }
    }

    @Test
    public void entryAndExitGoThroughTheScannerWhenTheServerAsksForIt() throws Exception {
        server.data().getJSONObject("config").put("isQRReader", 1);
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        click(home, "Mis visitas");
        MyVisitsActivity list = next(home, MyVisitsActivity.class);
        // Row 1 of the list is the visit that code 102 matches in the checks below.
        clickRow(list.findViewById(R.id.activityMyVisitsListView), 1);
        DataVisitActivity visit = next(list, DataVisitActivity.class);
        settle();

        visit.findViewById(R.id.activityDataVisitBtnEnter).performClick();
        settle();
        // The first tap only requests CAMERA. The test grants it and delivers the result itself,
        // and only then does the scanner screen open.
        assertEquals(Manifest.permission.CAMERA, shadowOf(visit).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        visit.onRequestPermissionsResult(shadowOf(visit).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ScanQrActivity entry = next(visit, ScanQrActivity.class);
        // idSc is 1 when the scanner is started for the entry and 2 when it is started for the
        // exit below.
        assertEquals(1, entry.getIntent().getIntExtra("idSc", 0));
        CodeScannerView camera = entry.findViewById(R.id.scanner_view);

        // A code for visit 101 must bring the retry toast, keep the scanner open and leave visit
        // 101 with no entry.
        camera.frame(qrCodeOf(101));
        waitFor("wrong code", () -> entry.getString(R.string.try_again_QR).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());
        settle();
        assertEquals(0, visit(101).getInt("intOffice"));

        camera.performClick();
        camera.frame(qrCodeOf(102));
        waitFor("entry", entry::isFinishing);
        assertEquals(entry.getString(R.string.visit_start), ShadowToast.getTextOfLatestToast());
        assertEquals(1, visit(102).getInt("intOffice"));

        // Back on the visit screen, the exit button opens the scanner directly because CAMERA is
        // already granted.
        returnTo(visit);
        settle();
        visit.findViewById(R.id.activityDataVisitBtnExit).performClick();
        ScanQrActivity exit = next(visit, ScanQrActivity.class);
        assertEquals(2, exit.getIntent().getIntExtra("idSc", 0));
        ((CodeScannerView) exit.findViewById(R.id.scanner_view)).frame(qrCodeOf(102));
        waitFor("exit", exit::isFinishing);
        assertEquals(exit.getString(R.string.visit_end), ShadowToast.getTextOfLatestToast());
        assertEquals(1, visit(102).getInt("outOffice"));

        // Once the exit is recorded, returning to the visit screen finishes it.
        returnTo(visit);
        assertTrue(visit.isFinishing());
    }
}
