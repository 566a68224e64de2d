/*
 * Stores a number together with one of five numeric type codes and a login id, and turns it into
 * ContentValues for a database write.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;

import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class PredectiveNumber implements Serializable {

    /**
     * The type codes run from 1 to 5. The type field is an Integer, and nothing here limits it to
     * these values.
     */
    public static final int TYPE_ELECTRICITY_SC_NO = 1;

    public static final int TYPE_HMWSSB_CAN_NO = 2;

    public static final int TYPE_INTERNET_AC_NO = 3;

    public static final int TYPE_POSTPAID_MOBILE_NO = 4;

    public static final int TYPE_LANDLINE_NO = 5;

    private static final long serialVersionUID = 1L;

    private String loginId;

    private Long id;

    private String number;

    private Integer type;

    /**
     * Reuses the given ContentValues or creates a new one when null. "_id" is added only when id
     * is set, while number, type and login_id are passed to Utils.putContentValue on every call.
     */
    public ContentValues getContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (id != null) {
            values.put("_id", id);
        }
        Utils.putContentValue(values, "number", number);
        Utils.putContentValue(values, "type", type);
        Utils.putContentValue(values, "login_id", loginId);
        return values;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Integer getType() {
        return type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * loginId has no getter, so it leaves the object only through getContentValues and toString.
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @NotNull
    @Override
    public String toString() {
        return "PredectiveNumber{" +
                "_id=" + id +
                ", number='" + number + '\'' +
                ", type='" + type + '\'' +
                ", loginId='" + loginId + '\'' +
                '}';
    }
}
