/*
 * Callback for an API task: success gets the JSON result, failure only the context and API name.
 */
package com.ralrobex.champions.common;

import android.content.Context;

import org.json.JSONObject;

public interface OnTaskComplition {
    void success(Context context, JSONObject output, String apiName);
    void failure(Context context,String apiName);

}
