/*
 * Holds the values gathered for one payment request as plain strings, each with a getter or
 * setter, plus a toString that prints them. Nothing here parses, checks or combines the values:
 * amounts, numbers and JSON bodies are kept exactly as given. The last six fields, descValue
 * through mobileNo, start as empty strings, while the rest start as null. A fresh instance
 * therefore gives "" for the first group and null for the second until a setter runs.
 */
package com.galbevel.gotservices.dto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class PaymentValues implements Serializable {

    /**
     * Both JSON fields hold only text and no parsing happens here, so malformed JSON is found only
     * by whichever code reads it.
     */
    private String bodyJson;

    private String detailJson;

    private String targetNumber;

    /**
     * Kept as text, so no rounding or number format is applied; "150.50" and "150.5" stay two
     * different strings.
     */
    private String amountToBePaid;

    private String actionId;

    private String actionName;

    private String serviceType;

    private String cardType;

    private String billDetailReferenceNumber;

    private String applicationNumber;

    private String serviceNameValue;

    /**
     * Defaults to "" rather than null, but calling the setter with null still stores null.
     */
    private String descValue = "";

    private String nriMobileNumber = "";

    private String templeId = "";

    private String temptId = "";

    private String hashkey = "";

    private String mobileNo = "";

    public String getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public String getAmountToBePaid() {
        return amountToBePaid;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public String getBillDetailReferenceNumber() {
        return billDetailReferenceNumber;
    }

    public String getBodyJson() {
        return bodyJson;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDescValue() {
        return descValue;
    }

    public String getHashkey() {
        return hashkey;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getNriMobileNumber() {
        return nriMobileNumber;
    }

    public String getServiceNameValue() {
        return serviceNameValue;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public String getTempleId() {
        return templeId;
    }

    public String getTemptId() {
        return temptId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setAmountToBePaid(String amountToBePaid) {
        this.amountToBePaid = amountToBePaid;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setBillDetailReferenceNumber(String billDetailReferenceNumber) {
        this.billDetailReferenceNumber = billDetailReferenceNumber;
    }

    public void setBodyJson(String bodyJson) {
        this.bodyJson = bodyJson;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDescValue(String descValue) {
        this.descValue = descValue;
    }

    /**
     * detailJson can be set but has no getter, so it leaves the object only through toString or
     * Java serialization.
     */
    public void setDetailJson(String detailJson) {
        this.detailJson = detailJson;
    }

    public void setHashkey(String hashkey) {
        this.hashkey = hashkey;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setNriMobileNumber(String nriMobileNumber) {
        this.nriMobileNumber = nriMobileNumber;
    }

    public void setServiceNameValue(String serviceNameValue) {
        this.serviceNameValue = serviceNameValue;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    public void setTempleId(String templeId) {
        this.templeId = templeId;
    }

    public void setTemptId(String temptId) {
        this.temptId = temptId;
    }

    @NotNull
    @Override
    public String toString() {
        // Prints the current value of each field, including the JSON bodies and hashkey. temptId
        // is not printed, and applicationNumber appears under the label applicationno.
        return "PaymentValues{" +
                "bodyJson='" + bodyJson + '\'' +
                ", detailJson='" + detailJson + '\'' +
                ", targetNumber='" + targetNumber + '\'' +
                ", amountToBePaid='" + amountToBePaid + '\'' +
                ", actionId='" + actionId + '\'' +
                ", actionName='" + actionName + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", cardType='" + cardType + '\'' +
                ", billDetailReferenceNumber='" + billDetailReferenceNumber + '\'' +
                ", applicationno='" + applicationNumber + '\'' +
                ", serviceNameValue='" + serviceNameValue + '\'' +
                ", descValue='" + descValue + '\'' +
                ", nriMobileNumber='" + nriMobileNumber + '\'' +
                ", templeId='" + templeId + '\'' +
                ", hashkey='" + hashkey + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                '}';
    }
}
