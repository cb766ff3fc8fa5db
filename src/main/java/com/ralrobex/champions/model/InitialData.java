/*
 * Holds one stored record of a sensor reading: a serial number, two data strings, a sensor type
 * and a timestamp, each with a getter and setter. The five-argument constructor never sets id, so
 * it stays 0 until setId is called.
 */
package com.ralrobex.champions.model;

public class InitialData {
    private int id;
    /**
     * String fields start empty rather than null, so a no-argument instance returns "" from their
     * getters until a setter changes them.
     */
    private String serialNo="";
    private String initData="";
    private String Page4Data="";
    private String sensorType="";
    private long timeStamp=0;

    public InitialData(){}

    public InitialData(String sno, String init, String page4, String sensorType, long time )
    {
        this.serialNo=sno;
        this.initData=init;
        this.Page4Data=page4;
        this.sensorType=sensorType;
        this.timeStamp=time;
    }

    public String getPage4Data()
    {
        return this.Page4Data;
    }

    public void setPage4Data(String pdata)
    {
        this.Page4Data=pdata;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getSerialNo() {
        return serialNo;
    }
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
    public String getInitData() {
        return initData;
    }
    public void setInitData(String initData) {
        this.initData = initData;
    }
    public String getSensorType() {
        return sensorType;
    }
    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }
    public long getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
