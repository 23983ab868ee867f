/*
 * Exercises the profile screen reached from the home screen's "Perfil" button: the user data and
 * version shown, changing the photo from the camera or the gallery, logging out, and the black
 * list screen. The photo tests fake the camera or gallery in two steps. They register JPEG bytes
 * for a content Uri on Robolectric's content resolver and deliver the activity result. Then they
 * fetch the stored file back over HTTP from the server's uploads path and check its size. NATIVE
 * graphics mode gives real Bitmap pixels and JPEG compression, which the encode here and the
 * decode of the uploaded file both need. Failures come from adding a script name to server.failing
 * or from stopping the server.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.Activitys.BlackListActivity;
import app.solutions.visit.com.visitsolutions.Activitys.FailedNetwork;
import app.solutions.visit.com.visitsolutions.Activitys.ProfileActivity;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    private ProfileActivity openProfile(int id, String user, String name) {
        PrincipalActivity home = openHome(id, user, name);
        settle();
        click(home, "Perfil");
        return next(home, ProfileActivity.class);
    }

    /**
     * Makes a solid blue ARGB_8888 bitmap. Only its width and height matter to the scaling checks.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        return picture;
    }

    /** Taps the photo and then a card of the bottom sheet, and returns the app the picker asks. */
    private Intent pick(ProfileActivity profile, int card) {
        profile.findViewById(R.id.activityProfileCircleImageProfile).performClick();
        // Idling the main looper lets the bottom sheet fragment be added before it is looked up by
        // the "bottomSheet" tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = profile.getSupportFragmentManager().findFragmentByTag("bottomSheet");
        sheet.getView().findViewById(card).performClick();
        // This second idle runs the card's click handler, so the picker intent is recorded by the
        // time getNextStartedActivityForResult is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        return asked.intent;
    }

    /** The gallery app hands back the chosen picture. */
    private static void choose(ProfileActivity profile, Intent gallery, Uri chosen, ByteArrayOutputStream jpeg) {
        // The resolver hands back these bytes when the app opens the chosen Uri. The result Intent
        // carries that Uri as its data, as a gallery app's result would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    private BufferedImage uploadedPhoto(int id) throws Exception {
        // The server keeps the photo as "<id>_profile.JPG" under /VS/uploads. ImageIO decodes it
        // so the test can check the size the app sent.
        try (InputStream in = new URL(server.url() + "/VS/uploads/" + id + "_profile.JPG").openStream()) {
            return ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
        }
    }

    @Test
    public void showsTheUsersDataTheVersionAndTheDefaultPhoto() {
        ProfileActivity profile = openProfile(1, "ana", "Ana López");

        assertEquals("Ana López", text(profile, R.id.activityProfileName));
        assertEquals("ana.lopez@demo.visits", text(profile, R.id.activityProfileEmail));
        assertEquals("Gerente de compras", text(profile, R.id.activityProfileOrganization));
        assertEquals("Compras", text(profile, R.id.activityProfileWorkstation));
        assertEquals("Versión: 1.0", text(profile, R.id.profileVersionCode));
        ImageView photo = profile.findViewById(R.id.activityProfileCircleImageProfile);
        // ic_user is the placeholder for a user with no photo. waitFor polls because the image may
        // be set after the view appears.
        waitFor("default photo", () -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.ic_user);
    }

    @Test
    public void aCameraPictureIsScaledUploadedAndShown() throws Exception {
        ProfileActivity profile = openProfile(1, "ana", "Ana López");

        Intent camera = pick(profile, R.id.bottom_sheet_image_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the Uri the app placed in EXTRA_OUTPUT. So the JPEG is registered
        // there and the result carries a null data Intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        String saved = profile.getString(R.string.image_save_success);
        waitFor(saved, () -> shows(profile, saved));
        // A 400x300 picture comes back as 1024x768: the 4:3 ratio is kept and the wider side
        // reaches 1024.
        BufferedImage uploaded = uploadedPhoto(1);
        assertEquals(1024, uploaded.getWidth());
        assertEquals(768, uploaded.getHeight());
        ImageView photo = profile.findViewById(R.id.activityProfileCircleImageProfile);
        waitFor("the uploaded photo", () -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_user);
    }

    @Test
    public void aGalleryPictureIsUploadedAndAFailedUploadIsReported() throws Exception {
        ProfileActivity profile = openProfile(1, "ana", "Ana López");
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A tall 600x3000 picture tests scaling on the height, and the successful upload below is
        // expected to be 1024 high.
        picture(600, 3000).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // Three attempts follow. The first fails on upload_1.php and must show the network
        // message. The second succeeds once the list is cleared. The third fails because the
        // server is stopped.
        server.failing.add("upload_1.php");
        Intent gallery = pick(profile, R.id.bottom_sheet_image_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        choose(profile, gallery, chosen, jpeg);
        String failed = profile.getString(R.string.try_again_network_issue);
        waitFor(failed, () -> shows(profile, failed));

        server.failing.clear();
        gallery = pick(profile, R.id.bottom_sheet_image_gallery);
        choose(profile, gallery, chosen, jpeg);
        String saved = profile.getString(R.string.image_save_success);
        waitFor(saved, () -> shows(profile, saved));
        assertEquals(1024, uploadedPhoto(1).getHeight());

        server.stop();
        gallery = pick(profile, R.id.bottom_sheet_image_gallery);
        choose(profile, gallery, chosen, jpeg);
        waitFor(failed, () -> shows(profile, failed));
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartGoesToLogin() throws Exception {
        ProfileActivity profile = openProfile(1, "ana", "Ana López");
        // settle waits for the token registration, so the non-empty check below can see it.
        settle();
        assertFalse(token("Ana López").isEmpty());

        click(profile, "Cerrar sesión");
        DialogLogOut dialog = (DialogLogOut) latestDialog();
        assertEquals(profile.getString(R.string.tittle_dialog_logout), ((TextView) dialog.findViewById(R.id.dialogTittleLogOut)).getText().toString());
        dialog.findViewById(R.id.dialogButtonDismissLogOut).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing the dialog keeps the session, so Login still holds id 1.
        assertEquals(1, Login.Instance().getId());

        // A logout that can't reach the server also keeps the session and shows the network
        // message.
        server.stop();
        click(profile, "Cerrar sesión");
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        waitFor("failure", () -> profile.getString(R.string.try_again_network_issue).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Login.Instance().getId());

        // A restarted server needs configureServer again. A token is stored for the user so the
        // successful logout can be seen clearing it to "".
        startServer();
        configureServer();
        server.data().getJSONObject("tokens").put("Ana López", "token");
        click(profile, "Cerrar sesión");
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        next(profile, MainActivity.class);
        assertTrue(profile.isFinishing());
        assertEquals("", token("Ana López"));
        assertEquals(0, Login.Instance().getId());
        assertEquals("", Login.Instance().getName());

        // With the session cleared, a fresh app start goes to the login screen too.
        next(startApp(), MainActivity.class);
    }

    @Test
    public void theBlackListListsAndDeletesEntries() throws Exception {
        ProfileActivity profile = openProfile(1, "ana", "Ana López");
        click(profile, "Lista negra");
        BlackListActivity blackList = next(profile, BlackListActivity.class);
        settle();
        RecyclerView entries = blackList.findViewById(R.id.activityBlackListRecyclerView);
        // The server's seeded data has one black list entry.
        assertEquals(1, entries.getAdapter().getItemCount());

        clickRow(entries, 0);
        TextView question = latestDialog().findViewById(R.id.dialogTittleLogOut);
        // The question puts the entry's name and a comma between the two string resources.
        assertEquals(blackList.getString(R.string.sure_black_list) + "Roberto Salas," + blackList.getString(R.string.sure_black_list_2),
                question.getText().toString());
        latestDialog().findViewById(R.id.dialogButtonLogOut).performClick();
        // Deleting the entry finishes the black list screen and shows the delete toast, and the
        // server's list is then empty.
        waitFor("deleted", blackList::isFinishing);
        assertEquals(blackList.getString(R.string.delete_black_list), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.data().getJSONArray("blackList").length());

        click(profile, "Lista negra");
        BlackListActivity empty = next(profile, BlackListActivity.class);
        settle();
        // An empty list shows the no-result layout.
        assertTrue(empty.findViewById(R.id.activityBlackListLlResult).isShown());

        // With the server stopped, opening the black list leads on to the FailedNetwork screen.
        server.stop();
        click(profile, "Lista negra");
        BlackListActivity failing = next(profile, BlackListActivity.class);
        next(failing, FailedNetwork.class);
    }
}
