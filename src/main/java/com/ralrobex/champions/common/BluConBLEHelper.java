/*
 * Static helpers the app calls around BluConService: a name-prefix test for found devices, lookup
 * from error code to message, checks of whether the service runs and is connected, the broadcast
 * filter for its actions, and start and stop calls. Nothing is stored here; connection state is
 * read from BluConService's static getConnectionState.
 */
package com.ralrobex.champions.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrobex.champions.R;
import com.ralrobex.champions.service.BluConService;

/**
 * Helper class to provide convenience methods for interacting with {@link BluConService}
 */
public class BluConBLEHelper {

    /**
     * Check if the BLE device name has the BluCon prefix
     */
    public static boolean isValidBluConName(String name) {
        // The prefix test is case-sensitive, so a name starting "Blu" fails, and a null name
        // throws NullPointerException.
        return name.startsWith("BLU");
    }


    /**
     * Returns user-readable error message from error code
     */
    public static String getErrorMessage(Context context,int errCode) {
        // Codes not listed below, such as ERR_TOO_MANY_CMDS (10) or ERR_PROTO_TIMEOUT_ERR (20),
        // keep this default message.
        String msg = context.getResources().getString(R.string.defaulterrormessage);
        switch (errCode) {
            case Defines.ERR_PATCH_NOT_FOUND:
                msg = context.getResources().getString(R.string.patchnotfound);
                break;
            // These eight codes fall through to share the patch read error message.
            case Defines.ERR_NXP_CONNECT:
            case Defines.ERR_NXP_CONFIG:
            case Defines.ERR_NXP_START_DISC:
            case Defines.ERR_NXP_UNKNOWN_TARGET:
            case Defines.ERR_NXP_WRONG_DISC:
            case Defines.ERR_PROT_UNKNOWN_COMMAND:
            case Defines.ERR_PROT_OUT_OF_ORDER_COMMAND:
            case Defines.ERR_PATCH_READ_ERR:
                msg = context.getResources().getString(R.string.patchreaderror);
                break;

        }

        return msg;
    }

    public static boolean isBluConServiceConnected(Context context) {
        // && stops at the first false, so the connection state is read only when the service
        // appears in the running list.
        return isBluConServiceRunning(context)
                && BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED;
    }

    public static boolean isBluConServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on BluConService's fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BluConService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static IntentFilter makeBluConUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // A receiver registered with this filter gets every action listed in
        // BLUCON_SERVICE_ACTIONS.
        for (String action : BluConService.BLUCON_SERVICE_ACTIONS) {
            intentFilter.addAction(action);
        }
        return intentFilter;
    }

    public static void startBluConService(Context context) {
        Intent serviceIntent = new Intent(context, BluConService.class);
        context.startService(serviceIntent);
    }

    public static void stopBluConService(Context context) {
        Intent serviceIntent = new Intent(context, BluConService.class);
        context.stopService(serviceIntent);
    }

}
