/*
 * Robolectric tests of the sign-in area: launcher lookup, sign-up, sign-in, wrong password, input
 * checks, password reset, skipping, and the offline case. Each test drives LoginActivity with
 * typed text, clicks and touches, and idles the main looper so the UI reacts. Results are read
 * from the latest dialog and from SharedPrefsHelper. Server calls go to the shared stub server
 * from TestSupport and finish on other threads, so those tests wait with TestSupport.await. That
 * server is started once per JVM, and each test that needs an account signs one up with its own
 * email.
 */
package com.ralrobex.champions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.fragments.NoteFragmentTest;
import com.ralrobex.champions.receiver.BlueToothReceiver;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the shared server or reuses it, so it is listening before any activity in the
        // test makes a call.
        TestSupport.server();
        // Robolectric's bindService hands ScanFragment no binder unless one is registered.
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) yields the binder that every later bind to this component receives.
        BluConService svc = Robolectric.setupService(BluConService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluConService.class), svc.onBind(null));
    }

    /**
     * Runs every task queued on the main looper; clicks post work there, so without this the
     * checks would still see the old state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Sends only an ACTION_UP at (0,0). The date and country fields are opened this way in signUp
     * rather than with performClick.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /**
     * Robolectric keeps the last dialog created even after it is dismissed, so callers also check
     * isShowing.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Requires both the AlertDialog type and a shown window, so a closed alert or a custom picker
     * dialog doesn't count.
     */
    private static boolean alertShown() {
        return dialog() instanceof AlertDialog && dialog().isShowing();
    }

    /** The message of the alert on screen, which is then closed so the next check needs a new one. */
    private static String message() {
        Dialog d = dialog();
        assertTrue(alertShown());
        d.dismiss();
        // Read after dismiss; the dismissed dialog's view still holds the text, and trim removes
        // spacing around it.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString().trim();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A fragment in frameLayoutConnectPageMain marks the connect page; null means the activity is
     * still on the sign-in page.
     */
    private static boolean onConnectPage(LoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameLayoutConnectPageMain) != null;
    }

    /** Signs up through the sign-up page; the app then signs in and opens the BluCon connect page. */
    private static LoginActivity signUp(String email) throws Exception {
        // Fields are filled in one after another: names, email, a six-letter password, year of
        // birth and country.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a.findViewById(R.id.signUp));
        type(a, R.id.firstName, "Ann");
        type(a, R.id.lastName, "Lee");
        type(a, R.id.email, email);
        type(a, R.id.password, "secret1");
        touch(a.findViewById(R.id.dateOfBirth));
        ((NumberPicker) dialog().findViewById(R.id.dialogDatePicker)).setValue(1985);
        // Confirms year 1985; after sign-up it is stored as "1985-01-01", as the sign-up test
        // asserts.
        click(dialog().findViewById(R.id.doneDialogPicker));
        touch(a.findViewById(R.id.countryOfResidence));
        ListView countries = dialog().findViewById(R.id.countryList);
        // Picks list position 0, which the next assertion expects to be Afghanistan.
        countries.performItemClick(null, 0, 0);
        idle();
        assertEquals("1985", ((EditText) a.findViewById(R.id.dateOfBirth)).getText().toString());
        assertEquals("Afghanistan", ((EditText) a.findViewById(R.id.countryOfResidence)).getText().toString());
        click(a.findViewById(R.id.doneSignUp));
        // The latest dialog may be one of the earlier, closed pickers, so only a shown dialog that
        // has continueDialog is treated as the warning.
        if (dialog().isShowing() && dialog().findViewById(R.id.continueDialog) != null)
            click(dialog().findViewById(R.id.continueDialog));      // another account's data is on the phone
        return a;
    }

    /**
     * Returns right after the click, before any server answer, so callers wait with await when the
     * result comes from the server.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.editTextSignInUserName, email);
        type(a, R.id.editTextSignInPassword, password);
        click(a.findViewById(R.id.buttonSignIn));
        return a;
    }

    /**
     * Checks that LoginActivity is the package's single launcher and shows every sign-in control,
     * and that the activity's connectivity receiver is registered while it lives and gone after
     * destroy.
     */
    @Test
    public void launcherOpensTheSignInPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralrobex.champions");
        List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
        assertTrue(launchers.size() == 1 && launchers.get(0).activityInfo.name.equals(LoginActivity.class.getName()));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, main).setup();
        LoginActivity activity = login.get();
        for (int id : new int[]{R.id.editTextSignInUserName, R.id.editTextSignInPassword, R.id.buttonSignIn,
                R.id.textViewSkipSignIn, R.id.signUp, R.id.textViewForgotPassword, R.id.textViewNoAccount}) {
            assertNotNull(activity.findViewById(id));
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first receiver for CONNECTIVITY_ACTION must be a BlueToothReceiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).get(0) instanceof BlueToothReceiver);
        login.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
    }

    /**
     * A first sign-up stores the user id, token, email, birth date and country. A second sign-up
     * with the same email shows the emailAlreadyUsed alert and leaves the stored email empty.
     */
    @Test
    public void signUpRegistersSignsInAndRefusesTheSameEmailTwice() throws Exception {
        LoginActivity a = signUp("ann@signup.example");
        TestSupport.await(() -> onConnectPage(a));
        assertFalse(SharedPrefsHelper.getString("user_id", "").isEmpty());
        assertFalse(SharedPrefsHelper.getLoginToken().isEmpty());
        assertEquals("ann@signup.example", SharedPrefsHelper.getEmail());
        assertEquals("1985-01-01", SharedPrefsHelper.getDob());
        assertEquals("Afghanistan", SharedPrefsHelper.getCountry());

        signUp("ann@signup.example");
        TestSupport.await(LoginActivityTest::alertShown);
        assertEquals(str(R.string.emailAlreadyUsed), message());
        assertEquals("", SharedPrefsHelper.getEmail());
    }

    /**
     * The token from sign-up is used to post a profile change directly. Signing in again must then
     * return that profile.
     */
    @Test
    public void signInWithTheSignedUpAccountOpensTheConnectPageThenMain() throws Exception {
        LoginActivity first = signUp("bob@signin.example");
        TestSupport.await(() -> onConnectPage(first));
        String firstToken = SharedPrefsHelper.getLoginToken();
        // a dose that is no number leaves the dose at 0 and the settings after it are still kept
        NoteFragmentTest.post("update-profile", "token=" + firstToken + "&insulin_dose=1,5&healthkit_access=true");

        // A fresh sign-in must issue a token different from the sign-up one and bring back the
        // posted settings: user type Patient and health access true.
        LoginActivity a = signIn("bob@signin.example", "secret1");
        TestSupport.await(() -> onConnectPage(a));
        assertFalse(SharedPrefsHelper.getLoginToken().equals(firstToken));
        assertEquals("Patient", SharedPrefsHelper.getUserType());
        assertTrue(SharedPrefsHelper.getHealthkitAccess());
        assertEquals("the password is kept in no preference", "", SharedPrefsHelper.getString("password", ""));
        // Skip on the connect page must start MainActivity and finish this activity.
        click(a.getSupportFragmentManager().findFragmentById(R.id.frameLayoutConnectPageMain).getView().findViewById(R.id.textViewSkip));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity first = signUp("cid@wrong.example");
        TestSupport.await(() -> onConnectPage(first));

        // The wrong password yields the server's own text, compared literally rather than through
        // a string resource, and the stored email stays empty.
        LoginActivity a = signIn("cid@wrong.example", "notmine");
        TestSupport.await(LoginActivityTest::alertShown);
        assertEquals("Invalid email or password.", message());
        assertEquals("", SharedPrefsHelper.getEmail());
        assertFalse(onConnectPage(a));
    }

    /**
     * The expected messages fix the order of the checks. On sign-in the email is checked before
     * the password; on sign-up the first name comes before the email, and the email before the
     * year of birth.
     */
    @Test
    public void emptyFieldsAndBadEmailsAreCaught() {
        LoginActivity a = signIn("", "secret1");
        assertEquals(str(R.string.enterValidEmailMsg), message());
        // An address with nothing after "@" is refused like an empty one.
        a = signIn("ann@", "secret1");
        assertEquals(str(R.string.enterValidEmailMsg), message());
        a = signIn("ann@example.com", "");
        assertEquals(str(R.string.enterPasswordMsg), message());

        click(a.findViewById(R.id.signUp));
        type(a, R.id.password, "12345");
        // A five-character password is refused as soon as Done is pressed on the keyboard, before
        // the form is sent.
        a.<EditText>findViewById(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(str(R.string.passwordLengthMsg), message());
        click(a.findViewById(R.id.doneSignUp));
        assertEquals(str(R.string.enterFirstNameMsg), message());
        type(a, R.id.firstName, "Ann");
        type(a, R.id.lastName, "Lee");
        type(a, R.id.email, "ann.example.com");
        click(a.findViewById(R.id.doneSignUp));
        assertEquals(str(R.string.enterValidEmailMsg), message());
        type(a, R.id.email, "ann@example.com");
        click(a.findViewById(R.id.doneSignUp));
        assertEquals(str(R.string.enterYOBMsg), message());

        // Going back from sign-up starts LoginActivity again rather than only swapping the page.
        click(a.findViewById(R.id.backToHome));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A malformed reset address is refused before any call is made. A registered address shows
     * checkEmailForReset, and its OK button restarts LoginActivity. An unknown address shows
     * emailNotRegistered.
     */
    @Test
    public void forgotPasswordSendsTheResetOrSaysTheEmailIsUnknown() throws Exception {
        LoginActivity first = signUp("dee@forgot.example");
        TestSupport.await(() -> onConnectPage(first));

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a.findViewById(R.id.textViewForgotPassword));
        type(a, R.id.forgetEmail, "dee@forgot");
        click(a.findViewById(R.id.reset));
        assertEquals(str(R.string.enterValidEmailMsg), message());
        type(a, R.id.forgetEmail, "dee@forgot.example");
        click(a.findViewById(R.id.reset));
        TestSupport.await(LoginActivityTest::alertShown);
        // Kept before message() dismisses the dialog, so its positive button can still be clicked
        // afterwards.
        AlertDialog done = (AlertDialog) dialog();
        assertEquals(str(R.string.checkEmailForReset), message());
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        type(a, R.id.forgetEmail, "nobody@forgot.example");
        click(a.findViewById(R.id.reset));
        TestSupport.await(LoginActivityTest::alertShown);
        assertEquals(str(R.string.emailNotRegistered), message());
    }

    /**
     * Skip shows a confirmation dialog and then the getting-started alert; confirming both opens
     * the connect page, and skipping that page starts MainActivity.
     */
    @Test
    public void skipLeadsToTheConnectPageAndOnToMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a.findViewById(R.id.textViewSkipSignIn));
        assertEquals(str(R.string.skipLoginMsg), ((TextView) dialog().findViewById(R.id.dialogSkipbtn)).getText().toString());
        click(dialog().findViewById(R.id.continueDialog));
        // Captured before message() dismisses it, so its OK button can still be pressed.
        AlertDialog started = (AlertDialog) dialog();
        assertEquals(str(R.string.gettingStartedMsg), message());
        click(started.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(onConnectPage(a));
        click(a.getSupportFragmentManager().findFragmentById(R.id.frameLayoutConnectPageMain).getView().findViewById(R.id.textViewSkip));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no active network, each of the three buttons shows a bottom sheet reading "No internet
     * connection", and the activity stays on the sign-in page.
     */
    @Test
    public void withoutNetworkTheInternetDialogShows() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null makes the connectivity manager report no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.buttonSignIn, R.id.signUp, R.id.textViewForgotPassword}) {
            click(a.findViewById(id));
            assertTrue(dialog().isShowing());
            // design_bottom_sheet is the material bottom sheet's container; the title is the first
            // child of its first child.
            ViewGroup sheet = dialog().findViewById(R.id.design_bottom_sheet);
            assertEquals("No internet connection", ((TextView) ((ViewGroup) sheet.getChildAt(0)).getChildAt(0)).getText().toString());
            // Dismissed so that the next button's check finds a sheet that this loop did not leave
            // open.
            dialog().dismiss();
        }
        assertNotNull(a.findViewById(R.id.editTextSignInUserName));       // still on the sign-in page
    }
}
