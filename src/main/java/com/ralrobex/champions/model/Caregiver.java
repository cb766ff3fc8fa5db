/*
 * Holds one caregiver invitation, filled one setter at a time with no checks. id, invitation_id
 * and datetime have setters but no getters, so they can be set and not read back.
 */
package com.ralrobex.champions.model;

/**
 * One row of caregiverInvitation. Status is "Invited" until the server answers; patient_action
 * holds the follow choice.
 */
public class Caregiver {
    /**
     * Kept apart from invitation_id; both stay 0 until set.
     */
    private int id;
    private int invitation_id;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Stored as text exactly as given, not parsed.
     */
    private String datetime;
    private String status;
    private String patient_action;

    /**
     * Every field starts null or 0 until its setter runs.
     */
    public Caregiver() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvitation_id(int invitation_id) {
        this.invitation_id = invitation_id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatient_action() {
        return patient_action;
    }

    public void setPatient_action(String patient_action) {
        this.patient_action = patient_action;
    }
}
