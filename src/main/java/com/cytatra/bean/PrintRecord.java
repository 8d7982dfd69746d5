/*
 * A plain mutable holder for one print's place, printer, label, copies and time, with setters only
 * and a toString that lists every field. Fields never set show as null or 0 in that text.
 */
package com.cytatra.bean;

/**
 * What a print records: where it was printed (filled in by LocationHelper from the AMap location)
 * and what was printed on which printer (filled in by PrintManager when a print is sent).
 */
public class PrintRecord {
    private String address;      // 地址
    private String latitude;     // 纬度
    private String longitude;    // 经度
    private String deviceId;     // 本机标识
    private String printerName;  // 打印机名称
    private String printerAddress; // 打印机地址
    private String labelName;    // 标签名称
    private int copies;          // 打印张数
    private long printTime;      // 打印时间

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Name and address can only be set together, so a record never pairs one printer's name with
     * another printer's address.
     */
    public void setPrinter(String printerName, String printerAddress) {
        this.printerName = printerName;
        this.printerAddress = printerAddress;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setPrintTime(long printTime) {
        this.printTime = printTime;
    }

    @Override
    public String toString() {
        // Each field is written as name=value in one line; the printer appears as its name
        // followed by its address in brackets.
        return "PrintRecord{address=" + address + ", latitude=" + latitude + ", longitude=" + longitude
                + ", deviceId=" + deviceId + ", printer=" + printerName + " (" + printerAddress + ")"
                + ", label=" + labelName + ", copies=" + copies + ", time=" + printTime + "}";
    }
}
