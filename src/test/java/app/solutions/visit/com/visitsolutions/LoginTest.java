/*
 * Drives the login screen against the inherited test server and checks both the session it builds
 * and how it refuses bad input. openLogin configures the server, starts the app and returns the
 * MainActivity it reaches. logIn types a user and password and presses "Entrar". assertRefused
 * then waits for the expected message and checks that the loader dialog is hidden and the screen
 * stays open. The Login singleton's id stays 0 until a login succeeds, and the refusal test
 * depends on that.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Configures the server before startApp, then uses next to wait for the MainActivity that the
     * launch screen opens.
     */
    private MainActivity openLogin() {
        configureServer();
        return next(startApp(), MainActivity.class);
    }

    private void logIn(MainActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.activityMainEditTextUser)).setText(user);
        ((EditText) login.findViewById(R.id.activityMainEditTextPassword)).setText(password);
        // The button is found by its visible label, so changing the "Entrar" text breaks every
        // test in this class.
        click(login, "Entrar");
    }

    /**
     * message is a string resource id. Waiting for its text lets the asynchronous request finish
     * before anything is checked. The latest dialog must then be the Loader and no longer showing,
     * which proves the failure path dismissed it.
     */
    private void assertRefused(MainActivity login, int message) {
        String text = login.getString(message);
        waitFor(text, () -> shows(login, text));
        assertTrue(latestDialog() instanceof Loader);
        assertFalse(latestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void goodCredentialsFillTheSessionAndOpenTheHomeScreen() throws Exception {
        MainActivity login = openLogin();
        // The first server user gets a password containing '&', so a successful login shows the
        // typed text reached the server unchanged.
        server.data().getJSONArray("users").getJSONObject(0).put("password", "ana&123");

        logIn(login, "ana", "ana&123");

        // next waits for PrincipalActivity to start from the login screen, and the login screen
        // then finishes.
        next(login, PrincipalActivity.class);
        assertTrue(login.isFinishing());
        // Each session field must equal the matching value of the first server user, and the id is
        // 1.
        Login session = Login.Instance();
        assertEquals(1, session.getId());
        assertEquals("ana", session.getUser());
        assertEquals("Ana López", session.getName());
        assertEquals("Compras", session.getDepartment());
        assertEquals("Gerente de compras", session.getJob());
        assertEquals("ana.lopez@demo.visits", session.getEmail());
    }

    @Test
    public void refusedLoginsSayWhyAndHideTheLoader() {
        MainActivity login = openLogin();

        // All four refusals reuse one screen, so each failed attempt must leave the form usable
        // for the next.
        logIn(login, "nadie", "x");
        assertRefused(login, R.string.user_not_register);

        logIn(login, "ana", "wrong");
        assertRefused(login, R.string.failed_password);

        // An empty password is refused locally with field_is_empty.
        logIn(login, "ana", "");
        assertRefused(login, R.string.field_is_empty);

        // With the server stopped, the network-failure text appears, and the id still 0 shows that
        // no refused attempt created a session.
        server.stop();
        logIn(login, "ana", "ana123");
        assertRefused(login, R.string.try_again_network_issue);
        assertEquals(0, Login.Instance().getId());
    }

    @Test
    public void theSettingsButtonOpensTheServerDialog() {
        MainActivity login = openLogin();

        click(login, "Configurar servidor");

        assertTrue(latestDialog() instanceof DialogConfigServer);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void refusingTheCameraPermissionAskedAtStartIsExplained() {
        MainActivity login = openLogin();
        // The camera permission is requested as the login screen opens, so the request can be read
        // without any user action.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // The same request code is passed back with a denial, as the system would report it, and
        // the result must be a toast with permission_accept_camera.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(login.getString(R.string.permission_accept_camera), ShadowToast.getTextOfLatestToast());
    }
}
