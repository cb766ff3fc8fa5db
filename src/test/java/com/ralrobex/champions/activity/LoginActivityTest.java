package com.ralrobex.champions.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheSignInPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralrobex.champions");
        List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
        assertTrue(launchers.size() == 1 && launchers.get(0).activityInfo.name.equals(LoginActivity.class.getName()));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        for (int id : new int[]{R.id.editTextSignInUserName, R.id.editTextSignInPassword, R.id.buttonSignIn,
                R.id.textViewSkipSignIn, R.id.signUp, R.id.textViewForgotPassword, R.id.textViewNoAccount}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
