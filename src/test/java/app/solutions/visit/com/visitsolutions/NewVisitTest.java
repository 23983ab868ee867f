/*
 * Exercises the new-visit form, from filling it to what reaches the test server. A single date is
 * stored in the server's "online" list and a date range in its "auto" list. A phone-number contact
 * also stores its visit in "online" and then opens a WhatsApp link. openNewVisit reaches the form
 * from the home screen. fillVisitor sets the name, the contact and the reason. assertRefused
 * checks that a refused send re-enables the button, hides the loader and keeps the screen open.
 * Contacts is a content provider that two tests register under the contacts authority to feed the
 * contact picker fixed rows.
 */
package app.solutions.visit.com.visitsolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.solutions.visit.com.visitsolutions.Activitys.NewVisitActivity;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogPickContact;
import app.solutions.visit.com.visitsolutions.Sdk.Loader;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewVisitTest extends AppTestBase {

    /** The phone's contacts, as the system's contacts provider holds them (the host's part). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order and returns the same two rows for any query.
         * MatrixCursor.addRow throws IllegalArgumentException unless the projection has exactly
         * four columns. The values are positional, so their meaning follows the column order the
         * picker asks for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Beatriz Soto", "+52 55 1234 5678", 2});
            cursor.addRow(new Object[]{2, "Mario Luna", "5587654321", 2});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * settle lets the home screen load before "Nueva visita" is pressed.
     */
    private NewVisitActivity openNewVisit() {
        PrincipalActivity home = openHome(1, "ana", "Ana López");
        settle();
        click(home, "Nueva visita");
        return next(home, NewVisitActivity.class);
    }

    private static void type(NewVisitActivity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /**
     * The contact is typed into the field whose id says Email. The tests put either an email or a
     * phone number in it.
     */
    private static void fillVisitor(NewVisitActivity screen, String contact) {
        type(screen, R.id.activityNewVisitEditTextName, "Elena Ríos");
        type(screen, R.id.activityNewVisitEditTextEmail, contact);
        type(screen, R.id.activityNewVisitEditTextReasonVisit, "Entrevista & recorrido");
    }

    /**
     * Returns the last entry of the named server array, with a failure message if that array is
     * still empty.
     */
    private JSONObject last(String list) throws Exception {
        JSONArray visits = server.data().getJSONArray(list);
        assertTrue(list + " is empty", visits.length() > 0);
        return visits.getJSONObject(visits.length() - 1);
    }

    /**
     * Besides the message, requires the send button to be enabled again, so a refusal never leaves
     * the form locked.
     */
    private void assertRefused(NewVisitActivity screen, String message) {
        waitFor(message, () -> shows(screen, message));
        assertTrue(screen.findViewById(R.id.activityRegisterButtonLogin).isEnabled());
        assertTrue(latestDialog() instanceof Loader);
        assertFalse(latestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void oneDateWithAnEmailIsPostedThenTheScreenCloses() throws Exception {
        NewVisitActivity screen = openNewVisit();
        fillVisitor(screen, "elena@correo.mx");
        Spinner types = screen.findViewById(R.id.activityNewVisitSpinnerTypeVisited);
        assertTrue(types.isShown());
        // Position 2 of the type spinner is posted as type "2".
        types.setSelection(2);

        screen.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        // pickDate takes a 1-based month here: 3 becomes "05/03/2027" on screen and "2027-03-05"
        // on the server. 14:05 is shown and sent as "14:05 p.m.".
        pickDate(2027, 3, 5);
        pickTime(14, 5);
        assertEquals("05/03/2027" + screen.getString(R.string.of_the) + "14:05 p.m.", text(screen, R.id.activityNewVisitEditTextDataTime));

        click(screen, "Enviar");
        // The success text is send_request_visit followed by the contact address.
        String sent = screen.getString(R.string.send_request_visit) + "elena@correo.mx";
        waitFor(sent, () -> shows(screen, sent));
        JSONObject visit = last("online");
        assertEquals("Elena Ríos", visit.getString("name"));
        assertEquals("Entrevista & recorrido", visit.getString("reason"));
        assertEquals("Ana López", visit.getString("visited"));
        assertEquals("2027-03-05", visit.getString("date"));
        assertEquals("14:05 p.m.", visit.getString("time"));
        assertEquals("2", visit.getString("type"));
        // The screen finishes within 2 seconds of the success message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRangeNeedsEveryDateAndHourAndKeepsTheStartDatesForm() throws Exception {
        NewVisitActivity screen = openNewVisit();
        fillVisitor(screen, "elena@correo.mx");
        ((Spinner) screen.findViewById(R.id.activityNewVisitSpinnerTypeVisited)).setSelection(1);
        screen.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        pickDate(2027, 4, 6);
        pickTime(9, 0);

        // The checkbox switches to the range layout and carries the chosen start date into the
        // start field as "06/04/2027".
        screen.findViewById(R.id.activityNewVisitCheckbox).performClick();
        assertTrue(screen.findViewById(R.id.activityNewVisitLlDateAndHour).isShown());
        assertFalse(screen.findViewById(R.id.activityNewVisitLlDatetime).isShown());
        assertEquals("06/04/2027", text(screen, R.id.activityNewVisitEditTextDataInit));
        // A range with no end date or end hour is refused with field_is_empty.
        click(screen, "Enviar");
        assertRefused(screen, screen.getString(R.string.field_is_empty));

        screen.findViewById(R.id.activityNewVisitEditTextDataFin).performClick();
        pickDate(2027, 4, 9);
        screen.findViewById(R.id.activityNewVisitEditTextHourFin).performClick();
        pickTime(18, 30);
        click(screen, "Enviar");
        waitFor("posted", () -> server.data().optJSONArray("auto").length() == 1);
        JSONObject visit = last("auto");
        assertEquals("2027-04-06", visit.getString("date"));
        assertEquals("2027-04-09", visit.getString("dateF"));
        // The start time comes from the pick made before the switch, 9:00, sent as "09:00 a.m.";
        // the end pick 18:30 is sent as "18:30 p.m.".
        assertEquals("09:00 a.m.", visit.getString("time"));
        assertEquals("18:30 p.m.", visit.getString("timeF"));
        assertEquals("Entrevista & recorrido", visit.getString("reason"));
        assertEquals("1", visit.getString("type"));
    }

    @Test
    public void aPhoneNumberOpensWhatsAppAndOtherContactsAreRefused() throws Exception {
        NewVisitActivity screen = openNewVisit();
        ((Spinner) screen.findViewById(R.id.activityNewVisitSpinnerTypeVisited)).setSelection(1);
        screen.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        pickDate(2027, 3, 5);
        pickTime(10, 0);

        // With nothing filled in, the send is refused as empty.
        click(screen, "Enviar");
        assertRefused(screen, screen.getString(R.string.field_is_empty));

        // "elena" is neither an email nor a phone number, so it is refused with the literal
        // message below.
        fillVisitor(screen, "elena");
        click(screen, "Enviar");
        assertRefused(screen, "Tienes que agregar un correo valido");

        // A valid phone number with the server stopped reaches the request and gets the
        // network-failure message.
        server.stop();
        fillVisitor(screen, "5512345678");
        click(screen, "Enviar");
        assertRefused(screen, screen.getString(R.string.try_again_network_issue));

        // The server is started and configured again, and the send is retried on the same screen
        // with the form still filled.
        startServer();
        configureServer();
        click(screen, "Enviar");
        waitFor("closed", screen::isFinishing);
        // The ten digits "5512345678" are sent with "+52" in front. The link text starts with
        // message_visit_online and ends with the new online record's id.
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        String link = whatsApp.getDataString();
        assertTrue(link, link.startsWith("http://api.whatsapp.com/send?phone=+525512345678&text="
                + screen.getString(R.string.message_visit_online)));
        assertTrue(link, link.endsWith("/VS/index.php?id=" + last("online").getInt("id")));
    }

    @Test
    public void aScheduledDateIsFixedAndOnlyTheTimeIsPicked() throws Exception {
        // Stores a session without the login screen and opens the form directly with a fixed
        // "date" and scheduleDate true. The field then shows the date with "0:00" as its time.
        storeSession(1, "ana", "Ana López");
        NewVisitActivity screen = Robolectric.buildActivity(NewVisitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewVisitActivity.class)
                        .putExtra("date", "2027-05-20").putExtra("scheduleDate", true)).setup().get();
        assertEquals("20/05/2027" + screen.getString(R.string.of_the) + "0:00", text(screen, R.id.activityNewVisitEditTextDataTime));

        // Only a time is picked here, and the posted date stays "2027-05-20".
        screen.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        pickTime(11, 15);
        fillVisitor(screen, "elena@correo.mx");
        ((Spinner) screen.findViewById(R.id.activityNewVisitSpinnerTypeVisited)).setSelection(1);
        click(screen, "Enviar");
        waitFor("posted", () -> server.data().optJSONArray("online").length() == 1);
        assertEquals("2027-05-20", last("online").getString("date"));
        assertEquals("11:15 a.m.", last("online").getString("time"));
    }

    /**
     * With the default config the type spinner is shown, and sending without choosing a type is
     * refused.
     */
    @Test
    public void theTypeListFollowsTheServersSetting() throws Exception {
        NewVisitActivity screen = openNewVisit();
        fillVisitor(screen, "elena@correo.mx");
        screen.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        pickDate(2027, 3, 5);
        pickTime(10, 0);
        click(screen, "Enviar");
        assertRefused(screen, screen.getString(R.string.field_is_empty));

        // With the config value "ia" set to 0, the spinner is hidden and type "0" is posted.
        server.data().getJSONObject("config").put("ia", 0);
        NewVisitActivity withoutTypes = openNewVisit();
        assertFalse(withoutTypes.findViewById(R.id.activityNewVisitSpinnerTypeVisited).isShown());
        fillVisitor(withoutTypes, "elena@correo.mx");
        withoutTypes.findViewById(R.id.activityNewVisitEditTextDataTime).performClick();
        pickDate(2027, 3, 5);
        pickTime(10, 0);
        click(withoutTypes, "Enviar");
        waitFor("posted", () -> server.data().optJSONArray("online").length() == 1);
        assertEquals("0", last("online").getString("type"));
    }

    @Test
    public void theContactPickerFillsTheContactAndTheName() {
        // The permission is granted and the provider registered before the form opens, so
        // "Contactos" can read both rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        NewVisitActivity screen = openNewVisit();

        click(screen, "Contactos");
        Dialog picker = latestDialog();
        assertTrue(picker instanceof DialogPickContact);
        ListView contacts = picker.findViewById(R.id.contactsList);
        assertEquals(2, contacts.getAdapter().getCount());
        // The search button reveals the search field. "mario" leaves one row once the main looper
        // idles, and clearing the text brings both rows back.
        picker.findViewById(R.id.buttonSearchContact).performClick();
        ((EditText) picker.findViewById(R.id.textSearchContact)).setText("mario");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contacts.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.textSearchContact)).setText("");
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping row 0, Beatriz, puts her name in the form and her phone in the contact field.
        // "+52 55 1234 5678" becomes "5512345678", with spaces and the +52 dropped. The picker
        // then closes.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        assertEquals("5512345678", text(screen, R.id.activityNewVisitEditTextEmail));
        assertEquals("Beatriz Soto", text(screen, R.id.activityNewVisitEditTextName));
        assertFalse(picker.isShowing());
    }

    @Test
    public void withoutTheContactsPermissionItIsAskedAgain() {
        NewVisitActivity screen = openNewVisit();
        // READ_CONTACTS is requested as the form opens, and a denial shows message_read_contacts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.message_read_contacts), ShadowToast.getTextOfLatestToast());

        // Without the permission, "Contactos" shows not_access_contacts instead of the picker.
        click(screen, "Contactos");
        assertEquals(screen.getString(R.string.not_access_contacts), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A granted answer adds no new toast, so the latest toast is still not_access_contacts.
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(screen.getString(R.string.not_access_contacts), ShadowToast.getTextOfLatestToast());
        // The provider is registered only now, after which "Contactos" opens the picker.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(screen, "Contactos");
        assertTrue(latestDialog() instanceof DialogPickContact);
    }
}
