/*
 * Covers RegistrationActivity's phone number, PIN and account screens, plus the toolbar items that
 * close registration or open the login screen. The handle returned by ErpTestServer.start()
 * exposes the SMS outbox and the last PIN sent to each number, so tests read the real PIN instead
 * of knowing it in advance. pinScreenFor, verify and accountForm chain the steps in order. Results
 * are checked through dialogs, the fragment in nav_host_registration and the "msbooks_prefs"
 * preferences. The two tests that stop the server restart it in finally, so the following tests
 * find it running.
 */
package com.gardevel.msbooks.registration;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.ErpTestServer.waitForRequests;
import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.text;
import static com.gardevel.msbooks.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.activities.login.MainLoginActivity;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.fragments.common.registration.AccountRegistrationFragment;
import com.gardevel.msbooks.fragments.common.registration.NumberVerificationFragment;
import com.gardevel.msbooks.fragments.common.registration.PinVerificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import erpstub.ErpServer;

/** Issue 4: phone number, PIN, account and the two ways into them. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Handle from start(); the tests read outbox() and lastPin() from it to see what would have
     * been texted.
     */
    private ErpServer server;
    /**
     * Replaced in some tests, by a second activity or a recreated one, and screen() always reads
     * the current value.
     */
    private RegistrationActivity activity;

    @Before
    public void setUp() {
        server = ErpTestServer.start();
        // The first registration screen, the number form, is shown once setup() returns.
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private Fragment screen() {
        return current(activity, R.id.nav_host_registration);
    }

    private static void click(Fragment screen, int id) {
        screen.requireView().findViewById(id).performClick();
    }

    /**
     * Same file name and private mode as the app uses, so the stored userId, userGroupId and
     * roleId can be read back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
    }

    /** Sends the number from the first screen and waits for the PIN screen. */
    private PinVerificationFragment pinScreenFor(String input) {
        type(screen(), R.id.phoneNumberTextField, input);
        click(screen(), R.id.continueButton);
        // The PIN screen opens only after the server replies, so this polls for it.
        waitFor(() -> screen() instanceof PinVerificationFragment);
        return (PinVerificationFragment) screen();
    }

    /**
     * Does not wait: callers then wait for a dialog or for the activity to finish, depending on
     * the case.
     */
    private void verify(String pin) {
        type(screen(), R.id.pinNumberTextField, pin);
        click(screen(), R.id.registerButton);
    }

    @Test
    public void phoneNumberIsSentAndThePinScreenOpensForIt() {
        // Six digits fail the local check, so the server receives no SMS request.
        type(screen(), R.id.phoneNumberTextField, "030010");
        click(screen(), R.id.continueButton);
        assertEquals("Please enter valid phone number", dialogMessage());
        assertTrue(server.outbox().isEmpty());
        assertTrue(screen() instanceof NumberVerificationFragment);

        PinVerificationFragment pin = pinScreenFor("03001000003");
        // The server keys the PIN by "923001000003": the leading 0 of "03001000003" is replaced by
        // 92.
        assertNotNull(server.lastPin("923001000003"));
        assertTrue(text(pin.requireView(), R.id.pinDescriptionText).endsWith(" +923001000003"));
    }

    @Test
    public void registeredStudentsPinLogsInAndWrongPinIsRefused() {
        pinScreenFor("03001000003");
        String pin = server.lastPin("923001000003");
        // Picks a PIN that is sure to be wrong: if the real PIN is "000000", it sends "111111"
        // instead.
        verify(pin.equals("000000") ? "111111" : "000000");
        waitFor(() -> "Unable to verify the PIN.".equals(dialogMessage()));
        // A refused PIN leaves no userId stored.
        assertFalse(prefs().contains("userId"));

        verify(pin);
        // A known number finishes the activity once its PIN is accepted.
        waitFor(activity::isFinishing);
        assertEquals(3, prefs().getInt("userId", -1));
        assertEquals(1, prefs().getInt("userGroupId", -1));
        assertEquals(8, prefs().getInt("roleId", -1));
        // The activity finishes with result code 200 and starts the student main screen.
        assertEquals(200, shadowOf(activity).getResultCode());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityStudent.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pinCanBeResentWhenTheCountdownEnds() {
        PinVerificationFragment pin = pinScreenFor("03001000004");
        // Resend stays disabled while the countdown runs.
        assertFalse(pin.requireView().findViewById(R.id.resendSmsButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s the label reads 00:20 to 00:39, so this allows some range in the exact start
        // value.
        assertTrue(text(pin.requireView(), R.id.countDownTimerLabel).matches("00:[23]\\d"));
        assertFalse(pin.requireView().findViewById(R.id.resendSmsButton).isEnabled());
        // At 61 s in total the label reads 00:00 and resend becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("00:00", text(pin.requireView(), R.id.countDownTimerLabel));
        assertTrue(pin.requireView().findViewById(R.id.resendSmsButton).isEnabled());

        click(pin, R.id.resendSmsButton);
        // Two messages: the first SMS and the resent one.
        waitFor(() -> server.outbox().size() == 2);
        // Resend is disabled again once the new SMS has gone out.
        waitFor(() -> !pin.requireView().findViewById(R.id.resendSmsButton).isEnabled());
        assertTrue(server.outbox().get(1).startsWith("SMS to 923001000004: "));
        // lastPin gives the newest PIN, the resent one, and it logs user 4 in.
        verify(server.lastPin("923001000004"));
        waitFor(activity::isFinishing);
        assertEquals(4, prefs().getInt("userId", -1));
    }

    /** The number with no profile, its PIN, then the account form with the cities loaded. */
    private Fragment accountForm() {
        // This number has no profile, so an accepted PIN leads to the account form instead of
        // finishing.
        pinScreenFor("03001000008");
        verify(server.lastPin("923001000008"));
        waitFor(() -> screen() instanceof AccountRegistrationFragment);
        Fragment account = screen();
        Spinner city = account.requireView().findViewById(R.id.citySpinner);
        // Six entries, a blank one followed by the cities; the form is usable only after the city
        // request has answered.
        waitFor(() -> city.getAdapter().getCount() == 6);
        return account;
    }

    @Test
    public void numberWithNoProfileCreatesAStudentAccount() {
        Fragment account = accountForm();
        Spinner city = account.requireView().findViewById(R.id.citySpinner);
        // The blank first entry means no city is chosen; leaving it selected gives "Please select
        // city".
        assertEquals("", city.getAdapter().getItem(0).toString());
        assertEquals("Lahore", city.getAdapter().getItem(1).toString());
        // The phone field is filled in with the normalized number.
        assertEquals("923001000008", text(account.requireView(), R.id.phoneNumberTextField));

        // An empty form is refused with the first-name message before anything is sent.
        click(account, R.id.createAccountButton);
        assertEquals("Please enter first name", dialogMessage());

        type(account, R.id.firstNameTextField, "Sara");
        type(account, R.id.lastNameTextField, "Khan");
        type(account, R.id.emailTextField, "sara.khan@mail.com");
        type(account, R.id.alternatePhoneNumberTextField, "03111234567");
        type(account, R.id.addressTextField, "12 Mall Road");
        city.setSelection(2);
        // Without a layout pass the spinner would not report selection 2, and the form would still
        // see no city.
        layOut();
        click(account, R.id.createAccountButton);
        waitFor(activity::isFinishing);
        // The new account is stored as userId 8 with roleId 8.
        assertEquals(8, prefs().getInt("userId", -1));
        assertEquals(8, prefs().getInt("roleId", -1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityStudent.class.getName(), next.getComponent().getClassName());
        // The stand-in now knows the number as a student: logging in again goes straight through.
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The same number now goes straight through after its PIN, with no account form.
        pinScreenFor("03001000008");
        verify(server.lastPin("923001000008"));
        waitFor(activity::isFinishing);
        assertEquals(8, prefs().getInt("roleId", -1));
    }

    /** A layout pass, as the screen gets after a change (spinners report a selection then). */
    private void layOut() {
        // Measures the window at exactly 1080x1920 and lays it out, then idles so the callbacks
        // posted by that pass run.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeEndsRegistrationAndLoginItemOpensTheLoginScreen() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_registration);
        // performIdentifierAction returns true only when some handler took the close item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.close, 0));
        assertTrue(activity.isFinishing());

        MainActivityStudent main = Robolectric.buildActivity(MainActivityStudent.class).setup().get();
        // Runs posted main-thread work before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar home = main.findViewById(R.id.toolbar_home);
        assertTrue(home.getMenu().performIdentifierAction(R.id.login, 0));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());

        // Built from the intent that was started, so the login activity gets the same extras the
        // app sent.
        MainLoginActivity loginScreen = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        Fragment first = current(loginScreen, R.id.nav_host_login);
        // Login begins on the same number-verification fragment that registration uses.
        assertTrue(first instanceof NumberVerificationFragment);
    }

    @Test
    public void inputOutsideTheRulesIsRefusedBeforeAnythingIsSent() {
        // Nine digits without a leading zero are refused locally, and the button stays enabled for
        // another try.
        type(screen(), R.id.phoneNumberTextField, "300100000");
        click(screen(), R.id.continueButton);
        assertEquals("Please enter valid phone number", dialogMessage());
        assertTrue(screen().requireView().findViewById(R.id.continueButton).isEnabled());
        assertTrue(server.outbox().isEmpty());

        // Ten digits without the leading zero get the country code all the same.
        pinScreenFor("3001000005");
        // "3001000005" is normalized to "923001000005".
        assertNotNull(server.lastPin("923001000005"));
        // Clears the recorded dialogs, so the next assertion can only read the dialog raised by
        // this verify.
        ShadowDialog.reset();
        // A five-digit PIN is refused locally.
        verify("12345");
        assertEquals("Please enter valid pin number", dialogMessage());
        assertTrue(screen().requireView().findViewById(R.id.registerButton).isEnabled());
    }

    @Test
    public void unreachableServerGetsTheScreensOwnMessage() {
        // Stopped before any request, so the number check itself cannot reach the server.
        ErpTestServer.stop();
        try {
            type(screen(), R.id.phoneNumberTextField, "03001000003");
            click(screen(), R.id.continueButton);
            // The failure is reported asynchronously, so the test waits for any dialog before
            // comparing its text.
            waitFor(() -> dialogMessage() != null);
            assertEquals("Unable to complete phone number verification. Please try again later.", dialogMessage());
            assertTrue(screen().requireView().findViewById(R.id.continueButton).isEnabled());
            assertTrue(screen() instanceof NumberVerificationFragment);
        } finally {
            ErpTestServer.start();
        }
    }

    @Test
    public void verifyCanBeTriedAgainAfterTheServerWasUnreachable() {
        // The PIN screen is reached while the server runs; only the verify call meets the stopped
        // server.
        pinScreenFor("03001000003");
        ErpTestServer.stop();
        try {
            verify("123456");
            waitFor(() -> "Unable to complete the request.".equals(dialogMessage()));
            // The register button is enabled again, so the user can retry once the server is back.
            assertTrue(screen().requireView().findViewById(R.id.registerButton).isEnabled());
        } finally {
            ErpTestServer.start();
        }
    }

    @Test
    public void aPinReplyAfterARotationDoesNotCrash() {
        // Its own controller, so it can recreate the activity; it replaces the one built in setUp.
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        activity = controller.get();
        pinScreenFor("03001000003");
        verify(server.lastPin("923001000003"));
        // The reply reaches the old screen's fragment, which has left its activity.
        activity = controller.recreate().get();
        // Lets the late reply reach the old fragment; the test passes if nothing throws.
        waitForRequests();
    }

    @Test
    public void accountFormRefusesABadEmailAndAMissingCity() {
        Fragment account = accountForm();
        type(account, R.id.firstNameTextField, "Sara");
        type(account, R.id.lastNameTextField, "Khan");
        // "sara@mail" has no dot in its domain, so it is refused.
        type(account, R.id.emailTextField, "sara@mail");
        type(account, R.id.alternatePhoneNumberTextField, "03111234567");
        type(account, R.id.addressTextField, "12 Mall Road");
        click(account, R.id.createAccountButton);
        assertEquals("Please enter valid email", dialogMessage());

        // A domain with a subdomain, digits, a hyphen and capitals is a valid address.
        type(account, R.id.emailTextField, "sara@cs.uni-2.Edu.pk");
        click(account, R.id.createAccountButton);
        // With the email accepted, the next rule met is the city, still on the blank entry.
        assertEquals("Please select city", dialogMessage());
        // One second later nothing has finished and no userId is stored, so a refused form sends
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains("userId"));
    }
}
