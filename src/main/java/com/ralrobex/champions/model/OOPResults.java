/*
 * Gson-serialisable result holder whose toGson method writes every field, including the historicBg
 * array, to a JSON string.
 */
package com.ralrobex.champions.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class OOPResults
{
    double currentBg;
    int currentTrend;
    long timestamp;
    int currentTime;
    String serialNumber;

    HistoricBg[] historicBg;
    String toGson () {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

}
