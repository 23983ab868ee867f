/*
 * Checks what the splash screen opens at start-up. The outcome depends on whether a server domain
 * is set, whether the server answers, and whether a stored session holds up. Tests set up state
 * with configureServer and storeSession and make requests fail through server.failing or
 * server.stop. They then check the next activity with next. On a first run without a server,
 * DialogConfigServer asks for a domain: a known one fills Login with the server's address and
 * opens login, and an unknown one leaves the dialog open.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import app.solutions.visit.com.visitsolutions.Activitys.FailedNetwork;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogConfigServer;
import app.solutions.visit.com.visitsolutions.Sdk.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

    /**
     * The dialog shows only after the first server check fails, so the test polls until the latest
     * dialog is an open DialogConfigServer.
     */
    private Dialog serverDialogAfterFailedCheck() {
        waitFor("server dialog", () -> latestDialog() instanceof DialogConfigServer && latestDialog().isShowing());
        return latestDialog();
    }

    private void enterDomain(Dialog dialog, String domain) {
        ((EditText) dialog.findViewById(R.id.dialogConfigurationEditTextIP)).setText(domain);
        dialog.findViewById(R.id.dialogConfigurationButtonSaveIP).performClick();
    }

    @Test
    public void withoutServerTheSplashAsksForOneAndThenOpensLogin() {
        SplashScreen splash = startApp();
        Dialog dialog = serverDialogAfterFailedCheck();

        enterDomain(dialog, "demo.visits");

        next(splash, MainActivity.class);
        assertFalse(dialog.isShowing());
        assertEquals(server.url().substring(7), Login.Instance().getDirectionIP());
        assertEquals("demo.visits", Login.Instance().getDomain());
        assertFalse(Login.Instance().getSSL());
    }

    @Test
    public void anUnknownDomainLeavesTheServerDialogOpen() {
        startApp();
        Dialog dialog = serverDialogAfterFailedCheck();

        enterDomain(dialog, "nowhere.visits");

        // The failure shows up as a toast whose text begins with the configuration-problem
        // message.
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problema al configurar tu servidor"));
        assertTrue(dialog.isShowing());
        // The domain is stored only on success, so a failed lookup leaves it empty.
        assertEquals("", Login.Instance().getDomain());
    }

    @Test
    public void aFailedCheckWithADomainOpensFailedNetwork() {
        // With a domain set but no server, the splash skips the dialog, opens FailedNetwork and
        // finishes. "Reintentar" starts the splash again.
        configureServer();
        server.stop();
        SplashScreen splash = startApp();

        FailedNetwork failed = next(splash, FailedNetwork.class);
        assertTrue(splash.isFinishing());

        click(failed, "Reintentar");
        next(failed, SplashScreen.class);
    }

    @Test
    public void failedNetworkConfiguresTheServerThenOpensLogin() throws Exception {
        configureServer();
        server.stop();
        FailedNetwork failed = next(startApp(), FailedNetwork.class);
        // The server is back before the dialog is used, so the domain entered from FailedNetwork
        // resolves and the login screen opens.
        startServer();

        click(failed, "Configurar servidor");
        enterDomain(latestDialog(), "demo.visits");

        next(failed, MainActivity.class);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        configureServer();
        next(startApp(), MainActivity.class);
    }

    @Test
    public void aLiveSessionOpensTheHomeScreen() {
        storeSession(1, "ana", "Ana López");
        next(startApp(), PrincipalActivity.class);
    }

    @Test
    public void aSessionThatCantBeCheckedOrResetOpensFailedNetwork() {
        storeSession(1, "ana", "Ana López");
        // If oauth.php fails, the stored session can't be checked and FailedNetwork opens.
        server.failing.add("oauth.php");
        next(startApp(), FailedNetwork.class);

        server.failing.clear();
        storeSession(3, "marta", "Marta Díaz");
        // If validate_token.php fails, FailedNetwork opens but the session is kept: Login still
        // holds id 3.
        server.failing.add("validate_token.php");
        next(startApp(), FailedNetwork.class);
        assertEquals(3, Login.Instance().getId());
    }

    @Test
    public void aSessionUnknownToTheServerOpensLogin() {
        // Id 9 has no match in the server's data, so the splash falls back to the login screen.
        storeSession(9, "nadie", "Nadie");
        next(startApp(), MainActivity.class);
    }

    @Test
    public void anEndedSessionIsClearedAndOpensLogin() throws Exception {
        storeSession(3, "marta", "Marta Díaz");
        // With a token stored on the server for this user, the splash ends the session. The token
        // is blanked and Login's id, user and name are reset.
        server.data().getJSONObject("tokens").put("Marta Díaz", "old-token");

        next(startApp(), MainActivity.class);

        assertEquals("", token("Marta Díaz"));
        assertEquals(0, Login.Instance().getId());
        assertEquals("", Login.Instance().getUser());
        assertEquals("", Login.Instance().getName());
    }
}
