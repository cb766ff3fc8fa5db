/*
 * Holds one log row, with a getter and a setter for each field and no checks. Any field that is
 * not set keeps its default, null or 0.
 */
package com.ralrobex.champions.model;

/**
 * One row of errorsLogs. Type is "logVerbose" or "logError"; the class, method, error message and
 * line number are filled only for errors.
 */
public class LogEntry {
    /**
     * The version text of the app that wrote the entry.
     */
    private String appVersion;
    /**
     * The date is an int and the time is text, stored apart.
     */
    private int date;
    private String time;
    private String type;
    private String message;
    private String className;
    private String methodName;
    private String errorMessage;
    /**
     * Stays 0 when not set, as for verbose entries.
     */
    private int lineNumber;

    /**
     * Every field starts at its default until set.
     */
    public LogEntry() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
}
