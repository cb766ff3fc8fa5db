/*
 * Carries patient profile details as strings: country code and name, phone number and its
 * verification flag, diabetes type, address, and Diabuddy service, info, sensor, sensor cost,
 * purchase source and currency code values. Each field starts as an empty string, so a getter
 * returns "" rather than null until a setter stores something else. The class only stores and
 * returns values, and is_phone_no_verified is a string, not a boolean.
 */
package com.ralrobex.champions.model;

public class DBPatientDetailsJson {

    /**
     * Fields have package access and no null guard, so a setter given null makes the matching
     * getter return null.
     */
    String country_code = "";
    String country_name = "";
    String phone_no = "";
    String is_phone_no_verified = "";
    String diabatic_type = "";
    String address = "";
    String Diabuddy_service = "";
    String Diabuddy_info = "";

    /**
     * Reads Diabuddy_currencyCode, which is declared further down; Java resolves fields by class,
     * not by textual order, so this compiles.
     */
    public String getDiabuddy_currencyCode() {
        return Diabuddy_currencyCode;
    }

    public void setDiabuddy_currencyCode(String diabuddy_currencyCode) {
        Diabuddy_currencyCode = diabuddy_currencyCode;
    }

    String Diabuddy_sensor ="";

    public String getDiabuddy_sensor() {
        return Diabuddy_sensor;
    }

    public void setDiabuddy_sensor(String diabuddy_sensor) {
        Diabuddy_sensor = diabuddy_sensor;
    }

    /**
     * The sensor cost is kept as a string, so any arithmetic on it needs the caller to parse it
     * first.
     */
    String Diabuddy_costOfSensor ="";

    public String getDiabuddy_costOfSensor() {
        return Diabuddy_costOfSensor;
    }

    public void setDiabuddy_costOfSensor(String diabuddy_costOfSensor) {
        Diabuddy_costOfSensor = diabuddy_costOfSensor;
    }

    String Diabuddy_purchasedFrom = "";
    String Diabuddy_currencyCode = "";

    public String getDiabuddy_purchasedFrom() {
        return Diabuddy_purchasedFrom;
    }

    public void setDiabuddy_purchasedFrom(String diabuddy_purchasedFrom) {
        Diabuddy_purchasedFrom = diabuddy_purchasedFrom;
    }

    public String getDiabuddy_service() {
        return Diabuddy_service;
    }

    public void setDiabuddy_service(String diabuddy_service) {
        Diabuddy_service = diabuddy_service;
    }

    public String getDiabuddy_info() {
        return Diabuddy_info;
    }

    public void setDiabuddy_info(String diabuddy_info) {
        Diabuddy_info = diabuddy_info;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getIs_phone_no_verified() {
        return is_phone_no_verified;
    }

    public void setIs_phone_no_verified(String is_phone_no_verified) {
        this.is_phone_no_verified = is_phone_no_verified;
    }

    public String getDiabatic_type() {
        return diabatic_type;
    }

    public void setDiabatic_type(String diabatic_type) {
        this.diabatic_type = diabatic_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
