package com.ralrobex.champions.utility;

import android.content.Context;

import org.json.JSONObject;

/**
 * Result of an HttpsRequestTask call. apiName is the name the task was started with; on failure
 * the object holds the server's error body, or is empty when there was no answer.
 */
public interface OnTaskComplition {
    void success(Context context, JSONObject output, String apiName);
    void failure(Context context, JSONObject output, String apiName);
}
