/*
 * Receives a broadcast and does nothing with it, because onReceive has an empty body.
 */
package com.ralrobex.champions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlueToothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
    }
}
