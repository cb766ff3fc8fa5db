// Stand-in for Google Fit's Fitness entry point: Fit is a host service not available here; its clients answer with no data.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static GoalsClient getGoalsClient(Context context, GoogleSignInAccount account) {
        return new GoalsClient();
    }
}
