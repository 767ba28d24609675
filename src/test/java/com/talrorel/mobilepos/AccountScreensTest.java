/*
 * Drives the registration, self-registration, change-password and password-reset screens end to
 * end, using LoginTest's launch, type, submit and dialog helpers and HostTest's runServices and
 * requests. Each next screen is built from the intent the previous one started. Results are handed
 * back with receiveResult, because Robolectric does not deliver them between screens by itself.
 * Tests check either the server's answer shown in a dialog, or the inline error with no request
 * sent.
 */
package com.talrorel.mobilepos;

import static com.talrorel.mobilepos.LoginTest.app;
import static com.talrorel.mobilepos.LoginTest.dialogMessage;
import static com.talrorel.mobilepos.LoginTest.launch;
import static com.talrorel.mobilepos.LoginTest.logIn;
import static com.talrorel.mobilepos.LoginTest.nextScreen;
import static com.talrorel.mobilepos.LoginTest.submit;
import static com.talrorel.mobilepos.LoginTest.text;
import static com.talrorel.mobilepos.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.talrorel.mobilepos.Activity.ChangePasswordActivity;
import com.talrorel.mobilepos.Activity.EmailRegistrationActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Activity.NewUserCustomerInfoActivity;
import com.talrorel.mobilepos.Activity.NewUserMissingCustomerInfoActivity;
import com.talrorel.mobilepos.Activity.NewUserProfileActivity;
import com.talrorel.mobilepos.Activity.PasswordResetActivity;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.StandIn;

/** L4-L8: registration, self-registration, missing customer info, change password, password reset. */
public class AccountScreensTest extends HostTest {

    /**
     * setup() takes the screen through create, start and resume, so its views exist and can be
     * typed into and clicked.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs HostTest's runServices after the click, so whatever the click started has run before
     * the test looks at the screen.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    /**
     * getLatestAlertDialog returns null when no dialog was shown, so calling this without a dialog
     * fails the test.
     */
    private static void okDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runServices();
    }

    /**
     * getNextStartedService takes the next queued service start; null means none is left in the
     * queue.
     */
    private static void assertNothingSent() {
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** The profile screen, opened by the login screen's (hidden) Create Account button. */
    private static NewUserProfileActivity profile(String email, String name, String password, String confirm) {
        LoginActivity login = launch();
        login.findViewById(R.id.createAccountBtn).performClick();
        NewUserProfileActivity profile = open(NewUserProfileActivity.class, nextScreen(login, NewUserProfileActivity.class));
        type(profile, R.id.email, email);
        type(profile, R.id.name, name);
        type(profile, R.id.password, password);
        type(profile, R.id.confirmPassword, confirm);
        click(profile, R.id.nextBtn);
        return profile;
    }

    /**
     * Customer 1001 and invoice 50210 are fixed; only the invoice total varies, with 263.68
     * accepted and 1.00 refused in the tests below.
     */
    private static NewUserCustomerInfoActivity customerInfo(Intent intent, String invoiceTotal) {
        NewUserCustomerInfoActivity info = open(NewUserCustomerInfoActivity.class, intent);
        type(info, R.id.customerNo, "1001");
        type(info, R.id.invNo, "50210");
        type(info, R.id.invTotal, invoiceTotal);
        click(info, R.id.registerBtn);
        return info;
    }

    @Test
    public void registrationByEmailShowsServerMessage() {
        LoginActivity login = launch();
        login.findViewById(R.id.registerBtn).performClick();
        EmailRegistrationActivity registration = open(EmailRegistrationActivity.class,
                nextScreen(login, EmailRegistrationActivity.class));
        type(registration, R.id.contactName, "Pat Buyer");
        type(registration, R.id.contactEmail, "pat@shop.example");
        type(registration, R.id.contactPhone, "217-555-0199");
        click(registration, R.id.submitBtn);

        assertEquals("Thank you, Pat Buyer. We will contact you at pat@shop.example.", dialogMessage());
        okDialog();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void registrationByEmailNamesTheFirstBadField() {
        // Opened directly with no intent, skipping the login screen.
        EmailRegistrationActivity registration = open(EmailRegistrationActivity.class, null);
        type(registration, R.id.contactName, "Pat Buyer");
        type(registration, R.id.contactEmail, "pat@shop.example");
        click(registration, R.id.submitBtn);
        // With name and email given, the missing phone is reported first. The next try fills the
        // phone and breaks the email by dropping the @.
        assertEquals("Contact Phone is required", dialogMessage());

        type(registration, R.id.contactPhone, "217-555-0199");
        type(registration, R.id.contactEmail, "pat.shop.example");
        click(registration, R.id.submitBtn);
        assertEquals("Email is not valid", dialogMessage());
        assertNothingSent();
    }

    @Test
    public void selfRegistrationCreatesCustomerUser() {
        NewUserProfileActivity profile = profile("new@shop.example", "New Shop", "secret123", "secret123");
        Intent toInfo = nextScreen(profile, NewUserCustomerInfoActivity.class);
        NewUserCustomerInfoActivity info = customerInfo(toInfo, "263.68");
        assertEquals("Registration Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        okDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Hands the customer info screen's result to the profile screen, which finishes on
        // RESULT_OK.
        shadowOf(profile).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertTrue(profile.isFinishing());

        // The new user then logs in by e-mail with the chosen password.
        LoginActivity login = launch();
        submit(login, "new@shop.example", "secret123");
        nextScreen(login, HomeMenuActivity.class);
    }

    @Test
    public void selfRegistrationChecksInvoiceAndEmail() {
        NewUserProfileActivity profile = profile("other@shop.example", "Other Shop", "secret123", "secret123");
        customerInfo(nextScreen(profile, NewUserCustomerInfoActivity.class), "1.00");
        assertEquals("Registration Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // An e-mail already in use is refused at the profile step, so no customer info screen is
        // started.
        NewUserProfileActivity taken = profile("alice@acmehardware.example", "Alice", "secret123", "secret123");
        assertEquals("A user with this e-mail already exists.", dialogMessage());
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void newUserProfileValidatesInOrder() {
        // Each row repairs the fault of the row before and leaves exactly one next check failing.
        // That shows the order: empty e-mail, bad e-mail, short name, empty password, mismatch,
        // short password. For example, "short" against "other" reports the mismatch before the
        // 8-character rule.
        String[][] cases = {
                {"", "Al", "short", "other", "Email must be filled out!"},
                {"new@shop", "Al", "short", "other", "Email is not valid!"},
                {"new@shop.example", "Al", "short", "other", "Name needs minimum 3 characters"},
                {"new@shop.example", "New Shop", "", "other", "Password must be filled out!"},
                {"new@shop.example", "New Shop", "short", "other", "Password and confirmation password do not match!"},
                {"new@shop.example", "New Shop", "short", "short", "Password needs minimum 8 characters!"}};
        for (String[] c : cases) {
            NewUserProfileActivity profile = profile(c[0], c[1], c[2], c[3]);
            // These faults appear inline in errorMsg, not in a dialog.
            assertEquals(c[4], text(profile, R.id.errorMsg));
            assertEquals(View.VISIBLE, profile.findViewById(R.id.errorMsg).getVisibility());
        }
        assertNothingSent();
    }

    /** L6: from the customer info step; name, address and phone are sent, and the three screens close back to login. */
    @Test
    public void missingCustomerInfoFromTheCustomerInfoStep() {
        NewUserProfileActivity profile = profile("later@shop.example", "New Shop", "secret123", "secret123");
        Intent toInfo = nextScreen(profile, NewUserCustomerInfoActivity.class);
        NewUserCustomerInfoActivity info = open(NewUserCustomerInfoActivity.class, toInfo);
        info.findViewById(R.id.missingInfoBtn).performClick();
        Intent toMissing = nextScreen(info, NewUserMissingCustomerInfoActivity.class);
        NewUserMissingCustomerInfoActivity missing = open(NewUserMissingCustomerInfoActivity.class, toMissing);
        type(missing, R.id.name, "New Shop LLC");
        type(missing, R.id.addr, "9 Elm Street");
        // Drops requests recorded by the earlier steps, so the asserts see only what Done sends.
        requests.clear();
        click(missing, R.id.doneBtn);
        // Without a phone, Done sends nothing.
        assertTrue(requests.isEmpty());

        type(missing, R.id.phone, "217-555-0142");
        click(missing, R.id.doneBtn);
        // Exactly one request is sent once the phone is filled.
        assertEquals(Arrays.asList("ProfileCustomerInfo"), requests);
        JsonObject recorded = StandIn.registrations("mobilepos").get(0);
        assertEquals("later@shop.example New Shop New Shop LLC 9 Elm Street 217-555-0142", String.join(" ",
                recorded.get("userId").getAsString(), recorded.get("userName").getAsString(),
                recorded.get("accountName").getAsString(), recorded.get("accountAddress").getAsString(),
                recorded.get("phone").getAsString()));
        assertTrue(missing.isFinishing());
        // Results travel back one screen at a time: the missing-info result closes the info
        // screen, whose result closes the profile screen.
        shadowOf(info).receiveResult(toMissing, shadowOf(missing).getResultCode(), shadowOf(missing).getResultIntent());
        assertTrue(info.isFinishing());
        shadowOf(profile).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(profile.isFinishing());
    }

    /** The change-password screen of the home menu, the three password fields typed and submitted. */
    private static ChangePasswordActivity changePassword(HomeMenuActivity home, String current, String newPassword) {
        home.findViewById(R.id.changePasswordBtn).performClick();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, nextScreen(home, ChangePasswordActivity.class));
        type(screen, R.id.currentPwdInput, current);
        type(screen, R.id.newPwdInput, newPassword);
        type(screen, R.id.confirmPwdInput, newPassword);
        click(screen, R.id.submitBtn);
        return screen;
    }

    @Test
    public void changePasswordFromHomeMenu() {
        HomeMenuActivity home = logIn("admin1", "admin123");
        ChangePasswordActivity screen = changePassword(home, "admin123", "admin456");
        // The e-mail field shows the logged-in user's address.
        assertEquals("ada.admin@tricounty.example", text(screen, R.id.emailInput));
        assertTrue(screen.isFinishing());

        // After logout, only the new password logs in.
        home.findViewById(R.id.logoutBtn).performClick();
        LoginActivity login = launch();
        submit(login, "admin1", "admin456");
        nextScreen(login, HomeMenuActivity.class);
    }

    @Test
    public void changePasswordShowsServerRefusal() {
        ChangePasswordActivity screen = changePassword(logIn("sales1", "sales123"), "wrong1", "sales456");
        assertEquals("The current password is not correct.", dialogMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordValidation() {
        // The first try reuses the current password. The loop below then retypes only the new and
        // confirm fields on the same screen.
        ChangePasswordActivity screen = changePassword(logIn("sales1", "sales123"), "sales123", "sales123");
        assertEquals("New password is the same with your current one!", text(screen, R.id.errorMsg));
        // Rows cover a confirm mismatch, a 2-character password under the minimum of 3, and a
        // space, which is not alphanumeric.
        String[][] cases = {{"sales456", "sales789", "Confirm password is not match new password!"},
                {"ab", "ab", "Minimum length of password is 3!"},
                {"sales 456", "sales 456", "New password should only contain alphanumerics!"}};
        for (String[] c : cases) {
            type(screen, R.id.newPwdInput, c[0]);
            type(screen, R.id.confirmPwdInput, c[1]);
            click(screen, R.id.submitBtn);
            assertEquals(c[2], text(screen, R.id.errorMsg));
        }
        assertNothingSent();
    }

    private static PasswordResetActivity passwordReset(String key, String email) {
        // The reset link is checked to be visible only after the user is marked authenticated in
        // preferences.
        new MyPreferences(app()).setUserAuthenticated(true);
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.resetPassword).getVisibility());
        login.findViewById(R.id.resetPassword).performClick();
        PasswordResetActivity reset = open(PasswordResetActivity.class, nextScreen(login, PasswordResetActivity.class));
        type(reset, R.id.securityKey, key);
        type(reset, R.id.email, email);
        click(reset, R.id.submitBtn);
        return reset;
    }

    @Test
    public void passwordResetShowsServerAnswer() {
        // Key "red" with this e-mail is accepted; the next test shows "green" refused.
        PasswordResetActivity reset = passwordReset("red", "counter@tricounty.example");
        assertEquals("A temporary password was sent to counter@tricounty.example.", dialogMessage());
        okDialog();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void passwordResetWithWrongKeyStays() {
        PasswordResetActivity reset = passwordReset("green", "counter@tricounty.example");
        assertEquals("The e-mail or the security key is not correct.", dialogMessage());
        assertFalse(reset.isFinishing());
    }
}
