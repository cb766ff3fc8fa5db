/*
 * Holds a patient id and a glucose unit. The field defaults, Guest and GlucoseUtil.MG_DL, are
 * always replaced, because the only constructor assigns both fields from its arguments, null
 * included.
 */
package com.ralrobex.champions.model;

import com.ralrobex.champions.utility.GlucoseUtil;

public class Settings {
    private String patientId ="Guest";
    private String glucose_unit = GlucoseUtil.MG_DL;

    public Settings(String patientId, String glu_unit){
        this.patientId = patientId;
        this.glucose_unit  = glu_unit;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getGlucose_unit() {
        return glucose_unit;
    }

    public void setGlucose_unit(String glucose_unit) {
        this.glucose_unit = glucose_unit;
    }
}
