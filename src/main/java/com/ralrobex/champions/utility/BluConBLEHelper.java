/*
 * Static helpers around BluConService: they check device names, map the reader's numeric error
 * codes to user messages, report whether the service is running and connected, start or stop it,
 * and build IntentFilters for its broadcast actions. No class holds state; connection state is
 * read from BluConService each time it is asked.
 */
package com.ralrobex.champions.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrobex.champions.R;
import com.ralrobex.champions.service.BluConService;

public class BluConBLEHelper {

	private final static int ERR_NXP_CONFIG = 4;
	private final static int ERR_NXP_CONNECT = 3;
	private final static int ERR_NXP_START_DISC = 5;
	private final static int ERR_NXP_UNKNOWN_TARGET = 6;
	private final static int ERR_NXP_WRONG_DISC = 7;

	private final static int ERR_PROT_UNKNOWN_COMMAND = 8;
	private final static int ERR_PROT_OUT_OF_ORDER_COMMAND = 9;
	private final static int ERR_TOO_MANY_CMDS = 10;
	private final static int ERR_PATCH_NOT_FOUND = 15;
	private final static int ERR_PATCH_READ_ERR = 17;
	private final static int ERR_PROTO_SECURITY_RX_ERR = 18;
	private final static int ERR_PROTO_SECURITY_TX_ERR = 19;
	private final static int ERR_PROTO_TIMEOUT_ERR = 20;


	/**
	 * A case-sensitive prefix test: "BLU-01" passes but "blu-01" does not, and a null name throws.
	 */
	public static boolean isValidBluConName(String name){
		if(name.startsWith("BLU")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Starts from the default message and overrides it only for listed codes: for example 7 gives
	 * patchreaderror and 15 gives patchnotfound. Codes such as 10, 18, 19 and 20, or any value not
	 * listed, keep the default.
	 */
	public static String getErrorMessage(Context c, int errorcode) {
		String s= c.getResources().getString(R.string.defaulterrormessage);

		switch(errorcode){

			case (ERR_PROT_UNKNOWN_COMMAND):
			case (ERR_PROT_OUT_OF_ORDER_COMMAND):
			case (ERR_NXP_CONFIG):
			case (ERR_NXP_CONNECT):
			case (ERR_NXP_START_DISC):
			case (ERR_NXP_UNKNOWN_TARGET):
			case (ERR_NXP_WRONG_DISC):
			case (ERR_PATCH_READ_ERR):
				s= c.getResources().getString(R.string.patchreaderror);
				break;
			case (ERR_PATCH_NOT_FOUND):
				s= c.getResources().getString(R.string.patchnotfound);
				break;
		}
		return s;
	}

	//this boolean will tell, whether the app bc service is running and is connected to blucon
	public static boolean isBluConServiceConnected(Context context) {
		// Short-circuits, so the connection state is read only when the service is found running.
		return isBluConServiceRunning(context) &&
			BluConService.getConnectionState() ==
				BluConService.BluConConnectionState.STATE_CONNECTED;
	}

	public static boolean isBluConServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name against the running services; from API 26 this call lists only the
		// caller's own services, which still covers this check.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BluConService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Registers every action in BluConService.BLUCON_SERVICE_ACTIONS; makeBleUpdateIntentFilter
	 * builds an identical filter.
	 */
	public static IntentFilter makeBluConUpdateIntentFilter(){

		IntentFilter filter=new IntentFilter();

		for(String s: BluConService.BLUCON_SERVICE_ACTIONS){
			filter.addAction(s);
		}
		return filter;

	}

	public static void startBluConService(Context appcontext) {
		Intent gattServiceIntent = new Intent(appcontext, BluConService.class);
		appcontext.startService(gattServiceIntent);
	}

	public static void stopBluConService(Context context) {
		Intent gattServiceIntent = new Intent(context, BluConService.class);
		// Stops the service whether or not it is running; an intent naming the same class is all
		// stopService needs.
		context.stopService(gattServiceIntent);
	}

	public static IntentFilter makeBleUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		for (String string : BluConService.BLUCON_SERVICE_ACTIONS) {
			intentFilter.addAction(string);
		}
		return intentFilter;
	}

}
