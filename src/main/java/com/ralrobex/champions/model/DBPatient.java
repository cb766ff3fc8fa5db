package com.ralrobex.champions.model;

/**
 * A DiaBuddy user as the server sends it, filled by Gson: field names are the JSON keys. Numbers
 * such as distance and the coordinates arrive as text. Fields the reply lacks stay null.
 */
public class DBPatient {

    private String id;
    private String patient_id;
    private String nick_name;
    private String profile_picture;
    private String status;
    private String distance;
    private String latitude;
    private String longitude;
    private String enabled;
    private DBPatientDetailsJson details_json;

    public String getId() {
        return id;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getStatus() {
        return status;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getEnabled() {
        return enabled;
    }

    public DBPatientDetailsJson getDetails_json() {
        return details_json;
    }
}
