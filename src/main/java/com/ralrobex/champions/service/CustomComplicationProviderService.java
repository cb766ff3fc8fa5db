/*
 * Supplies watch-face complication data showing the latest glucose reading stored in
 * SharedPrefsHelper. It adds an arrow icon that UIUtil picks from the stored reading difference,
 * and a tap opens MainActivity. refresh asks the system to re-query every complication this
 * provider serves, which leads to onComplicationUpdate being called again; ListenerService calls
 * it after saving a new reading.
 */
package com.ralrobex.champions.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderUpdateRequester;

import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.common.UIUtil;

public class CustomComplicationProviderService extends ComplicationProviderService {

    private final static String TAG = "ComplicationProvider";


    @Override
    public void onComplicationUpdate(int complicationId, int dataType, ComplicationManager complicationManager) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and clears any existing
        // one, since the launch comes from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = null;
        // From Android 12 a PendingIntent must declare its mutability or creation throws; older
        // versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }


        ComplicationData complicationData = null;

        // Only the short-text type is built. Any other requested type leaves complicationData
        // null, and the update is answered with noUpdateRequired.
        switch (dataType) {
            case ComplicationData.TYPE_SHORT_TEXT:
                complicationData = new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText(SharedPrefsHelper.getWearReading()))
                        .setIcon(Icon.createWithResource(this,UIUtil.getArrowImage(SharedPrefsHelper.getWearReadingDiff())))
                        .setTapAction(pendingIntent).build();
                break;
        }

        if (complicationData != null) {
            complicationManager.updateComplicationData(complicationId, complicationData);
        } else {
            complicationManager.noUpdateRequired(complicationId);
        }
    }


    public static void refresh(Context c) {
        ComponentName name = new ComponentName(c, CustomComplicationProviderService.class);
        ProviderUpdateRequester pur = new ProviderUpdateRequester(c, name);
        pur.requestUpdateAll();
    }

    @Override
    public void onComplicationActivated(int complicationId, int type, ComplicationManager manager) {

    }

    @Override
    public void onComplicationDeactivated(int complicationId) {

    }
}
