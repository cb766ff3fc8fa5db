/*
 * Robolectric tests of MainActivity: a signed-in walk through every drawer page and sign-out,
 * token refusal, guest prompts and back navigation, toolbar icons driven by preferences and local
 * broadcasts, and phone-number verification. The page on screen is identified by the tag of the
 * fragment in frameLayoutHomePage, which must equal the static MainActivity.CURRENT_TAG written as
 * a string. Some tests call the activity's callbacks (success, failure, loadCurrentFragment,
 * sendOtp, VerifyOTP) directly instead of waiting on the server. Because CURRENT_TAG is static, it
 * can carry over between activities, and one test resets it by hand.
 */
package com.ralrobex.champions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.fragments.ScanFragment;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used to register the service binder and as the context passed to the activity's callbacks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluConServiceBinds() {
        // The scan page binds BluConService; Robolectric hands out a binder only when told which.
        BluConService service = Robolectric.setupService(BluConService.class);
        // Every bind to this component then receives this one service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluConService.class), service.onBind(null));
    }

    private static void idle() {
        // Runs only the tasks already due; the drawer's animation needs the timed steps in settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide, which a real screen drives from its frames. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms advance the looper clock by 960 ms, and computeScroll after each step
        // moves the drawer one frame further.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle();
    }

    /**
     * Drains the queue of started activities and returns true if any intent names LoginActivity;
     * intents without a component are skipped. Because it consumes the queue, a second call only
     * sees activities started after the first.
     */
    private static boolean startedSignIn(MainActivity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) return true;
        return false;
    }

    /**
     * Returns the page number as a string, such as "0" for home, or null when the frame is empty.
     */
    private static String shown(MainActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frameLayoutHomePage);
        return f == null ? null : f.getTag();
    }

    /** Registers the user with the server stand-in, signs in on the sign-in page and skips the BluCon page. */
    private MainActivity signIn(String email) throws Exception {
        // Registers the account by posting straight to the server's patient-registration route,
        // with the password as UIUtil.convertMD5 gives it; a 200 answer is required before the UI
        // sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + "patient-registration/").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("email=" + email + "&password=" + UIUtil.convertMD5("secret1") + "&first_name=Ann&last_name=Lee").getBytes());
        }
        assertEquals(200, c.getResponseCode());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Until the sign-in area's activity_login_container holds the BluCon page's frame.
        login.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                // Adds the frame only the first time a fragment is about to attach; false means
                // fragments of child managers are not watched.
                if (login.findViewById(R.id.frameLayoutConnectPageMain) == null) {
                    FrameLayout frame = new FrameLayout(login);
                    frame.setId(R.id.frameLayoutConnectPageMain);
                    ((ViewGroup) login.findViewById(android.R.id.content)).addView(frame);
                }
            }
        }, false);
        ((EditText) login.findViewById(R.id.editTextSignInUserName)).setText(email);
        ((EditText) login.findViewById(R.id.editTextSignInPassword)).setText("secret1");
        login.findViewById(R.id.buttonSignIn).performClick();
        idle();
        // Confirms the dialog shown after the sign-in click; if none has a continueDialog button,
        // this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueDialog).performClick();
        TestSupport.await(() -> login.getSupportFragmentManager().findFragmentById(R.id.frameLayoutConnectPageMain) != null);
        login.getSupportFragmentManager().findFragmentById(R.id.frameLayoutConnectPageMain).requireView()
                .findViewById(R.id.textViewSkip).performClick();
        // The intent from the skip button is replayed into a new MainActivity, so it starts with
        // the same extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void signedInUserOpensEveryPageFromTheDrawerAndSignsOut() throws Exception {
        MainActivity a = signIn("ann@walk.example");
        // The token check runs on another thread when MainActivity starts; success stores "Valid
        // Token.".
        TestSupport.await(() -> SharedPrefsHelper.getString("validateToken", "").equals("Valid Token."));
        assertFalse(SharedPrefsHelper.getBoolean("isLogOut", true));
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals("Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.name)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_profile).isVisible());
        // A signed-in start shows page 0.
        assertEquals("0", shown(a));

        // The toolbar's menu button opens the drawer; a choice closes it and the page loads after.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        Toolbar toolbar = a.findViewById(R.id.tool_bar_main_page);
        // Clicks each ImageButton child of the toolbar, which is where the toolbar's navigation
        // button sits, to open the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(nav));

        // Each pair holds a menu item id and the page number it must load. Home comes last, so the
        // walk ends on page 0.
        int[][] pages = {{R.id.nav_connect_blucon, 1}, {R.id.nav_history, 2}, {R.id.nav_reports, 10},
                {R.id.nav_food_insights, 16}, {R.id.nav_activity, 21}, {R.id.nav_heart_rate, 22}, {R.id.nav_dia_buddy, 18},
                {R.id.nav_invite_caregiver, 9}, {R.id.nav_profile, 17}, {R.id.nav_sensor, 23}, {R.id.nav_plans, 6},
                {R.id.nav_test_algo, 20}, {R.id.nav_oopAlgo, 15}, {R.id.nav_settings, 3}, {R.id.nav_help, 4}, {R.id.nav_about_us, 5},
                {R.id.nav_home, 0}};
        for (int[] page : pages) {
            // Runs the item as a tap would; settle then lets the drawer close before the page is
            // checked.
            nav.getMenu().performIdentifierAction(page[0], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(nav));
            assertEquals(page[1], MainActivity.CURRENT_TAG);
            assertEquals(String.valueOf(page[1]), shown(a));
        }

        // Sign-out must finish the activity, start LoginActivity, set isLogOut and store "Invalid
        // Token.".
        nav.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        assertTrue(a.isFinishing());
        assertTrue(startedSignIn(a));
        assertTrue(SharedPrefsHelper.getBoolean("isLogOut", false));
        assertEquals("Invalid Token.", SharedPrefsHelper.getString("validateToken", ""));
    }

    @Test
    public void expiredTokenSendsTheUserToSignIn() throws Exception {
        // Started because the token check at creation calls the server.
        TestSupport.server();
        SharedPrefsHelper.setString("user_id", "41");
        SharedPrefsHelper.setEmail("old@token.example");
        // A token the server doesn't know makes the new activity finish and send the user to sign
        // in.
        SharedPrefsHelper.setLoginToken("expired-token");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(a::isFinishing);
        assertTrue(startedSignIn(a));
        assertTrue(SharedPrefsHelper.getBoolean("isLogOut", false));

        // No answer keeps a signed-in user; a guest has no token to lose.
        SharedPrefsHelper.setString("user_id", "");
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an empty user id (a guest), a refusal neither finishes the activity nor starts
        // sign-in.
        b.failure(app, new JSONObject().put("success", false).put("msg", "Invalid Token."), "validateToken");
        SharedPrefsHelper.setString("user_id", "41");
        // An empty JSON object stands for no answer; with a user id set, that keeps the user
        // signed in too.
        b.failure(app, new JSONObject(), "validateToken");
        assertFalse(b.isFinishing());
        assertFalse(startedSignIn(b));
        // A refused token is marked as sign-out marks it; an accepted reading post is remembered.
        b.success(app, new JSONObject().put("success", false).put("msg", "Token expired."), "validateToken");
        assertEquals("Invalid Token.", SharedPrefsHelper.getString("validateToken", ""));
        // A success for postReading with msg "added" sets disconnect_post_api_call.
        b.success(app, new JSONObject().put("msg", "added"), "postReading");
        assertTrue(SharedPrefsHelper.getBoolean("disconnect_post_api_call", false));
    }

    /**
     * A guest gets "Guest " with a trailing space in the header, a hidden profile entry and "Sign
     * in" in place of sign-out.
     */
    @Test
    public void guestIsAskedToSignInAndBackGoesHomeThenExits() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals("Guest ", ((TextView) nav.getHeaderView(0).findViewById(R.id.name)).getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.nav_profile).isVisible());
        assertEquals("Sign in", nav.getMenu().findItem(R.id.nav_signout).getTitle().toString());

        // From page 5, the first back press returns home; a second back press on home asks before
        // exiting.
        a.loadCurrentFragment(5);
        idle();
        a.onBackPressed();
        idle();
        assertEquals("0", shown(a));
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(a.isFinishing());

        // A sign-in-only page asks a guest to sign in. Confirming finishes the activity, opens
        // LoginActivity and resets CURRENT_TAG to 0.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) b.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_heart_rate, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(b.isFinishing());
        assertTrue(startedSignIn(b));
        assertEquals(0, MainActivity.CURRENT_TAG);
    }

    @Test
    public void toolbarIconsFollowSoundBatteryAndBluCon() {
        // Set before creation so the speech icon starts in its "on" state.
        SharedPrefsHelper.setSoundOn(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.tool_bar_main_page)).getMenu();
        assertFalse(menu.findItem(R.id.mainPageItemBatteryIcon).isVisible());

        // Turning sound off asks for confirmation, while turning it back on just below happens
        // without a dialog.
        shadowOf(a).clickMenuItem(R.id.mainPageMenuItemSpeechIcon);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(SharedPrefsHelper.isSoundOn());
        assertEquals(R.mipmap.speech_off, shadowOf(menu.findItem(R.id.mainPageMenuItemSpeechIcon).getIcon()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.mainPageMenuItemSpeechIcon);
        assertTrue(SharedPrefsHelper.isSoundOn());
        assertEquals(R.mipmap.speech_on, shadowOf(menu.findItem(R.id.mainPageMenuItemSpeechIcon).getIcon()).getCreatedFromResId());

        // A battery status of 2 is stored in mBluconBatteryStatus and switches the icon to
        // battery_low.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.ralrobex.champions.ACTION_BATTERY_STATUS_CHANGED")
                .putExtra("com.ralrobex.champions.EXTRA_DATA", 2));
        idle();
        assertEquals(2, MainActivity.mBluconBatteryStatus);
        assertEquals(R.mipmap.battery_low, shadowOf(menu.findItem(R.id.mainPageItemBatteryIcon).getIcon()).getCreatedFromResId());
        // The disabled-Bluetooth error is shown as a toast with bluetoothDisabledMsg.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.ralrobex.champions.ACTION_BLE_ERROR")
                .putExtra("com.ralrobex.champions.EXTRA_DATA", "com.ralrobex.champions.ERROR_BLE_DISABLED"));
        idle();
        assertEquals(a.getString(R.string.bluetoothDisabledMsg), ShadowToast.getTextOfLatestToast());

        // The toolbar icon opens page 1, a ScanFragment titled "Connect BluCon", and
        // isDisconnectClicked stays false.
        shadowOf(a).clickMenuItem(R.id.mainPageMenuItemBluConIcon);
        idle();
        assertEquals("1", shown(a));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("1") instanceof ScanFragment);
        assertEquals("Connect BluCon", ((TextView) a.findViewById(R.id.main_page_toolbar_title)).getText().toString());
        assertFalse(SharedPrefsHelper.getBoolean("isDisconnectClicked", true));
        a.onBackPressed();
        idle();
        // The drawer entry's title tells a connected BluCon; leaving it asks first.
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Setting this title by hand is what makes the activity treat the device as connected.
        nav.getMenu().findItem(R.id.nav_connect_blucon).setTitle(R.string.nav_disconnect_blucon);
        nav.getMenu().performIdentifierAction(R.id.nav_connect_blucon, 0);
        // The page stays at "0" until the confirmation is accepted; then isDisconnectClicked is
        // set and page 1 opens.
        assertEquals("0", shown(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(SharedPrefsHelper.getBoolean("isDisconnectClicked", false));
        assertEquals("1", shown(a));

        // With the watch set to scan, the phone neither connects nor disconnects.
        SharedPrefsHelper.setInt("wearScan", 1);
        // Reset by hand because CURRENT_TAG is static and still holds 1 from above; with wearScan
        // 1 the icon only shows watchSelectedMsg, and the tag stays 0.
        MainActivity.CURRENT_TAG = 0;
        shadowOf(a).clickMenuItem(R.id.mainPageMenuItemBluConIcon);
        assertEquals(a.getString(R.string.watchSelectedMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.CURRENT_TAG);
    }

    @Test
    public void phoneVerificationTakesOnlyTheCodeSent() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView warning = new TextView(a);
        LinearLayout otp = new LinearLayout(a);
        // Sending the code shows the "Code sent" toast and logs a message whose last six
        // characters are the code.
        a.sendOtp("+15550100", warning, otp);
        assertEquals("Code sent", ShadowToast.getTextOfLatestToast());
        String code = TestSupport.sentCode();
        // Changes the first digit so the code always differs: a leading '1' becomes '2' and any
        // other becomes '1', for example "123456" gives "223456" and "523456" gives "123456".
        a.VerifyOTP((code.charAt(0) == '1' ? "2" : "1") + code.substring(1), warning, otp);
        idle();
        // A wrong code shows incorrectOtp, leaves both verified flags false and keeps the code
        // entry visible.
        assertEquals(a.getString(R.string.incorrectOtp), warning.getText().toString());
        assertFalse(a.isVerified || SharedPrefsHelper.getBoolean("dbPhoneVerified", false));
        assertEquals(View.VISIBLE, otp.getVisibility());
        // The right code shows phoneNoVerified, sets isVerified and dbPhoneVerified, and hides the
        // code entry.
        a.VerifyOTP(code, warning, otp);
        idle();
        assertEquals(a.getString(R.string.phoneNoVerified), warning.getText().toString());
        assertTrue(a.isVerified && SharedPrefsHelper.getBoolean("dbPhoneVerified", false));
        assertEquals(View.GONE, otp.getVisibility());
    }
}
