/*
 * Keeps one seal record and one list of records in static fields, so all code in the process reads
 * and writes the same single copy without passing an object around. The fields mirror TagDetails
 * minus the port id and port user. Values enter only through direct assignment or the setters, one
 * field at a time. Nothing clears these fields, so a value stays until it is overwritten, and a
 * getter called before any setter returns null.
 */
package com.syrelin.esealv30.HttpResponse;

import com.syrelin.esealv30.HttpResponse.Pojo.TagDetails;

import java.util.ArrayList;

public class SealData {

    /**
     * Stores the caller's ArrayList reference itself, so later changes the caller makes to that
     * list show up here too.
     */
    public static ArrayList<TagDetails> list;
    /**
     * Every field is public as well as having accessors, so it can also be written directly
     * without going through a setter.
     */
    public static String iecCode;
    public static String sealNo;
    public static String tid;
    public static String shippingBillNo;
    public static String shippingBillDate;
    public static String dateOfSealing;
    public static String timeOfSealing;
    public static String truckNo;
    public static String containerNo;
    public static String transShippingBillNo;
    public static String transShippingBillDate;
    public static String portName;
    public static String apprRejStatus;
    public static String companyId;
    public static String companyName;
    /**
     * Named after the JSON key, matching TagDetails.getEbn_no.
     */
    public static String ebn_no;


    public static ArrayList<TagDetails> getList() {
        return list;
    }

    /**
     * Unlike the other setters this is an instance method, so a caller needs a SealData object to
     * reach it, yet it writes the same static list that static getList reads.
     */
    public void setList(ArrayList<TagDetails> list) {
        SealData.list = list;
    }

    public static String getIecCode() {
        return iecCode;
    }

    /**
     * Setting one field leaves all others untouched, so after loading a new record any field not
     * set again still holds the previous record's value.
     */
    public static void setIecCode(String iecCode) {
        SealData.iecCode = iecCode;
    }

    public static String getSealNo() {
        return sealNo;
    }

    public static void setSealNo(String sealNo) {
        SealData.sealNo = sealNo;
    }

    public static String getTid() {
        return tid;
    }

    public static void setTid(String tid) {
        SealData.tid = tid;
    }

    public static String getShippingBillNo() {
        return shippingBillNo;
    }

    public static void setShippingBillNo(String shippingBillNo) {
        SealData.shippingBillNo = shippingBillNo;
    }

    public static String getShippingBillDate() {
        return shippingBillDate;
    }

    public static void setShippingBillDate(String shippingBillDate) {
        SealData.shippingBillDate = shippingBillDate;
    }

    public static String getDateOfSealing() {
        return dateOfSealing;
    }

    public static void setDateOfSealing(String dateOfSealing) {
        SealData.dateOfSealing = dateOfSealing;
    }

    public static String getTimeOfSealing() {
        return timeOfSealing;
    }

    public static void setTimeOfSealing(String timeOfSealing) {
        SealData.timeOfSealing = timeOfSealing;
    }

    public static String getTruckNo() {
        return truckNo;
    }

    public static void setTruckNo(String truckNo) {
        SealData.truckNo = truckNo;
    }

    public static String getContainerNo() {
        return containerNo;
    }

    public static void setContainerNo(String containerNo) {
        SealData.containerNo = containerNo;
    }

    public static String getTransShippingBillNo() {
        return transShippingBillNo;
    }

    public static void setTransShippingBillNo(String transShippingBillNo) {
        SealData.transShippingBillNo = transShippingBillNo;
    }

    public static String getTransShippingBillDate() {
        return transShippingBillDate;
    }

    public static void setTransShippingBillDate(String transShippingBillDate) {
        SealData.transShippingBillDate = transShippingBillDate;
    }

    public static String getPortName() {
        return portName;
    }

    public static void setPortName(String portName) {
        SealData.portName = portName;
    }

    public static String getApprRejStatus() {
        return apprRejStatus;
    }

    public static void setApprRejStatus(String apprRejStatus) {
        SealData.apprRejStatus = apprRejStatus;
    }

    public static String getCompanyId() {
        return companyId;
    }

    public static void setCompanyId(String companyId) {
        SealData.companyId = companyId;
    }

    public static String getCompanyName() {
        return companyName;
    }

    public static void setCompanyName(String companyName) {
        SealData.companyName = companyName;
    }

    public static String getEbn_no() {
        return ebn_no;
    }

    public static void setEbn_no(String ebn_no) {
        SealData.ebn_no = ebn_no;
    }
}
