/*
 * Runs the account screens against the backend in Robolectric. The tests cover sign-up followed by
 * login, a refused sign-up, a login without a password, a login with a wrong one, and a password
 * reset. The helpers type into fields and call the screens' button methods directly. Async.until
 * waits on a condition, and Async.nextStarted returns the next started Intent or null. auth reads
 * the stored token.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The id must belong to a TextView, or EditText, on the given activity, or the cast fails.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String auth() {
        // Reads the same default preferences the activities use. "" means signed out.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("auth", "");
    }

    static SignupActivity signUp(String uname, String passConf) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.uname, uname);
        // The '&' in the password exercises form encoding, because an unencoded '&' would split
        // the field.
        type(signup, R.id.pass, "secret&1");
        type(signup, R.id.pass_conf, passConf);
        type(signup, R.id.email, uname + "@example.com");
        type(signup, R.id.first_name, "Kofi");
        type(signup, R.id.last_name, "Boateng");
        // Passing null for the View works only because the method's code does not read the View it
        // is given.
        signup.registerUser(null);
        // Checked right after registerUser, so the button must already be disabled before any
        // reply arrives.
        assertFalse(signup.signup.isEnabled());
        return signup;
    }

    static LoginActivity logIn(String uname, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uname, uname);
        type(login, R.id.pass, pass);
        login.LogIn(null);
        return login;
    }

    @Test
    public void signUpOpensLoginAndTheNewUserLogsIn() {
        // The first 8 characters of a random UUID give a fresh user name on every run, so the
        // server does not refuse it as taken.
        String uname = "user" + UUID.randomUUID().toString().substring(0, 8);
        signUp(uname, "secret&1");
        Intent[] started = new Intent[1];
        // Sign-up must start LoginActivity. The lambda stores the Intent so its component can be
        // checked.
        Async.until(() -> (started[0] = Async.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());

        logIn(uname, "secret&1");
        Async.until(() -> (started[0] = Async.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // A successful login must leave a non-empty "auth" token, which the other screens send.
        assertNotEquals("", auth());
    }

    @Test
    public void failedSignUpShowsTheServersMessagesAndEnablesTheButton() {
        // "client" is expected to exist already and "other" differs from the password, so the
        // server returns both errors.
        SignupActivity signup = signUp("client", "other");
        Async.until(() -> signup.signup.isEnabled());
        // The server's messages arrive joined by a comma, in this order.
        assertEquals("Passwords do not match,Username is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signup.findViewById(R.id.loading_panel).getVisibility());
        // A refused sign-up must start no activity.
        assertNull(Async.nextStarted());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = logIn("client", "");
        // No Async wait is used here, so the empty-password check and its toast must happen
        // synchronously inside LogIn, before any request.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loading_panel).getVisibility());
        // Exactly one toast, so the empty-field case does not also produce a second toast from a
        // reply.
        assertEquals(1, ShadowToast.shownToastCount());

        LoginActivity wrong = logIn("client", "wrong");
        // The hidden loading panel marks the finished request.
        Async.until(() -> wrong.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the token empty, and no MainActivity may be started.
        assertEquals("", auth());
        assertNull(Async.nextStarted());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent from ForgotPassword is then used to build the reset screen, so any extras it
        // carries reach ForgetpasswordActivity.
        login.ForgotPassword(null);
        Intent intent = Async.nextStarted();
        assertEquals(ForgetpasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgetpasswordActivity forgot = Robolectric.buildActivity(ForgetpasswordActivity.class, intent).setup().get();
        type(forgot, R.id.account, "client@example.com");
        forgot.sendReset(null);
        // The toast count tells the first reply (1) apart from the second (2), since the latest
        // toast's text alone could still be the older one.
        Async.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("A password reset link has been sent to client@example.com", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.account, "nobody");
        forgot.sendReset(null);
        Async.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No account found for nobody", ShadowToast.getTextOfLatestToast());
    }
}
