/*
 * Holds one seal record as Gson reads it from an element of the "data" array in ListPOJO, matching
 * each JSON key through @SerializedName rather than through the field name. Every value, including
 * dates, times and ids, is kept as the string the server sent, so no parsing or validation happens
 * here. A key missing from the JSON leaves its field null, and the getters hand that null back
 * unchanged. The setters let other code overwrite fields after parsing, and no field depends on
 * another.
 */
package com.syrelin.esealv30.HttpResponse.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagDetails {

    /**
     * The first three fields use the JSON key as their Java name, so their accessors are
     * getEbn_no, getPort_id and getPort_user, while the fields from iec_code on are camel-cased.
     */
    @SerializedName("ebn_no")
    @Expose
    private String ebn_no;
    @SerializedName("port_id")
    @Expose
    private String port_id;
    @SerializedName("port_user")
    @Expose
    private String port_user;
    /**
     * Only the annotation value has to match the server key: renaming the Java field keeps the
     * mapping, but changing the quoted string breaks it.
     */
    @SerializedName("iec_code")
    @Expose
    private String iecCode;
    @SerializedName("seal_no")
    @Expose
    private String sealNo;
    @SerializedName("tid")
    @Expose
    private String tid;
    @SerializedName("shipping_bill_no")
    @Expose
    private String shippingBillNo;
    /**
     * Held as text, so any date arithmetic or comparison needs the caller to parse it first.
     */
    @SerializedName("shipping_bill_date")
    @Expose
    private String shippingBillDate;
    /**
     * The sealing date and time arrive under two separate keys and are stored apart; nothing here
     * joins them.
     */
    @SerializedName("date_of_sealing")
    @Expose
    private String dateOfSealing;
    @SerializedName("time_of_sealing")
    @Expose
    private String timeOfSealing;
    @SerializedName("truck_no")
    @Expose
    private String truckNo;
    @SerializedName("container_no")
    @Expose
    private String containerNo;
    @SerializedName("trans_shipping_bill_no")
    @Expose
    private String transShippingBillNo;
    @SerializedName("trans_shipping_bill_date")
    @Expose
    private String transShippingBillDate;
    @SerializedName("port_name")
    @Expose
    private String portName;
    /**
     * The status is a plain string, so callers can only test it by comparing text against the
     * values the server returns.
     */
    @SerializedName("appr_rej_status")
    @Expose
    private String apprRejStatus;
    /**
     * Kept as a string even if the server sends a JSON number, since Gson reads a number into a
     * String field as its text form.
     */
    @SerializedName("company_id")
    @Expose
    private String companyId;
    @SerializedName("company_name")
    @Expose
    private String companyName;

    /**
     * Accessors do no copying or defaulting: each returns exactly the reference last stored by
     * Gson or by its setter, possibly null.
     */
    public String getEbn_no() {
        return ebn_no;
    }

    public void setEbn_no(String ebn_no) {
        this.ebn_no = ebn_no;
    }


    public String getPort_id() {
        return port_id;
    }

    public void setPort_id(String port_id) {
        this.port_id = port_id;
    }

    public String getPort_user() {
        return port_user;
    }

    public void setPort_user(String port_user) {
        this.port_user = port_user;
    }

    public String getIecCode() {
        return iecCode;
    }

    public void setIecCode(String iecCode) {
        this.iecCode = iecCode;
    }

    public String getSealNo() {
        return sealNo;
    }

    public void setSealNo(String sealNo) {
        this.sealNo = sealNo;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getShippingBillNo() {
        return shippingBillNo;
    }

    public void setShippingBillNo(String shippingBillNo) {
        this.shippingBillNo = shippingBillNo;
    }

    public String getShippingBillDate() {
        return shippingBillDate;
    }

    public void setShippingBillDate(String shippingBillDate) {
        this.shippingBillDate = shippingBillDate;
    }

    public String getDateOfSealing() {
        return dateOfSealing;
    }

    public void setDateOfSealing(String dateOfSealing) {
        this.dateOfSealing = dateOfSealing;
    }

    public String getTimeOfSealing() {
        return timeOfSealing;
    }

    public void setTimeOfSealing(String timeOfSealing) {
        this.timeOfSealing = timeOfSealing;
    }

    public String getTruckNo() {
        return truckNo;
    }

    public void setTruckNo(String truckNo) {
        this.truckNo = truckNo;
    }

    public String getContainerNo() {
        return containerNo;
    }

    public void setContainerNo(String containerNo) {
        this.containerNo = containerNo;
    }

    public String getTransShippingBillNo() {
        return transShippingBillNo;
    }

    public void setTransShippingBillNo(String transShippingBillNo) {
        this.transShippingBillNo = transShippingBillNo;
    }

    public String getTransShippingBillDate() {
        return transShippingBillDate;
    }

    public void setTransShippingBillDate(String transShippingBillDate) {
        this.transShippingBillDate = transShippingBillDate;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getApprRejStatus() {
        return apprRejStatus;
    }

    public void setApprRejStatus(String apprRejStatus) {
        this.apprRejStatus = apprRejStatus;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

}
