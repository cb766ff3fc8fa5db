/*
 * Packs a raw sensor buffer and its metadata into a broadcast Intent, logs each piece through the
 * database helper, and sends it from the application context. SendData is static and keeps no
 * state between calls except the cached helper reference.
 */
package com.ralrobex.champions.model;

import android.content.Intent;
import android.os.Bundle;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.UIUtil;

import java.util.Arrays;

public class LibreOOPAlgorithm {
    private static final String TAG = "LibreOOPAlgorithm";

    private static BluConDataBaseHelper mBluConDataBaseHelper;
    public static void SendData(byte[] rxBuf, long tsl,byte[] patchuid, byte[] patchInfo, String libreSN) {

        // The helper is fetched on every call, before the length checks, and reused for each log
        // entry below.
        mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        // A null or short buffer returns silently, with no log entry and no broadcast.
        if (rxBuf == null) return;
        if(rxBuf.length<344) return;

        // Only the first 344 bytes are sent: a 360-byte buffer yields a 344-byte copy, and its
        // last 16 bytes are dropped.
        byte[] fullData = Arrays.copyOfRange(rxBuf, 0, 0 + 344);
        final Intent intent = new Intent("com.eveningoutpost.dexdrip.LIBRE_DATA");
        final Bundle bundle = new Bundle();

        mBluConDataBaseHelper.addLogEntry("fullData: " + UIUtil.byteArrayToString(fullData));
        bundle.putByteArray("com.eveningoutpost.dexdrip.Extras.DATA_BUFFER", fullData);

        mBluConDataBaseHelper.addLogEntry("timestamp: " + tsl);
        bundle.putLong("com.eveningoutpost.dexdrip.Extras.TIMESTAMP", tsl);

        bundle.putString("com.eveningoutpost.dexdrip.Extras.LIBRE_SN", libreSN);
        if(BluConService.instance != null) {
            mBluConDataBaseHelper.addLogEntry("libreSN: " + BluConService.instance.getUpdatePatchName());
        }
        // The patch UID and patch info extras are added only when given, so receivers must handle
        // their absence.
        if(patchuid!=null){
            mBluConDataBaseHelper.addLogEntry("patchUid: " + UIUtil.byteArrayToString(patchuid));
            bundle.putByteArray("com.eveningoutpost.dexdrip.LIBRE_PATCH_UID_BUFFER", patchuid);
        }
        if(patchInfo!=null){
            mBluConDataBaseHelper.addLogEntry("patchInfo: " + UIUtil.byteArrayToString(patchInfo));
            bundle.putByteArray("com.eveningoutpost.dexdrip.LIBRE_PATCH_INFO_BUFFER", patchInfo);
        }

        intent.putExtras(bundle);
        // Lets the broadcast reach packages that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        mBluConDataBaseHelper.addLogEntry("Send data to LibreOOPAlgorithm app");
        MyApplication.appContext.sendBroadcast(intent);
    }
}
