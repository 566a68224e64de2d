/*
 * Carries one user's profile fields between the app and a local database table. load fills every
 * field from a cursor row by column position. getContentValues writes the fields back under the
 * column names _id, f_name, l_name, mobile, email, dob and aadhar. Because of this, any query that
 * feeds load must return its columns in the same order.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;
import android.database.Cursor;

import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lName;
    private String mobile;
    private String dob;
    private String aadhar;
    private Integer userId;
    private String fName;
    private String email;

    public String getAadhar() {
        return this.aadhar;
    }

    /**
     * Fills the ContentValues the caller passes in, so it can be merged with other values, or a
     * new one when null; either way that object is returned. _id is added only when userId is set,
     * so a user without an id produces values with no _id key.
     */
    public ContentValues getContentValues(ContentValues contentValues) {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        if (this.userId != null) {
            contentValues.put("_id", Integer.valueOf(this.userId));
        }

        Utils.putContentValue(contentValues, "f_name", this.fName);
        Utils.putContentValue(contentValues, "l_name", this.lName);
        Utils.putContentValue(contentValues, "mobile", this.mobile);
        Utils.putContentValue(contentValues, "email", this.email);
        Utils.putContentValue(contentValues, "dob", this.dob);
        Utils.putContentValue(contentValues, "aadhar", this.aadhar);
        return contentValues;
    }

    public String getDob() {
        return this.dob;
    }

    public String getEmail() {
        return this.email;
    }

    public Integer getId() {
        return this.userId;
    }

    public String getMobile() {
        return this.mobile;
    }

    /**
     * Reads columns by index, so the cursor must sit on a row whose columns 0 to 6 are id, first
     * name, last name, mobile, email, dob and aadhar, in that order. Each column is null-checked
     * first, so a SQL NULL becomes a Java null instead of whatever getInt or getString would
     * return for it.
     */
    public void load(Cursor cursor) {
        Integer id;
        if (cursor.isNull(0)) {
            id = null;
        } else {
            id = Integer.valueOf(cursor.getInt(0));
        }

        this.userId = id;
        String value;
        if (cursor.isNull(1)) {
            value = null;
        } else {
            value = cursor.getString(1);
        }

        this.fName = value;
        if (cursor.isNull(2)) {
            value = null;
        } else {
            value = cursor.getString(2);
        }

        this.lName = value;
        if (cursor.isNull(3)) {
            value = null;
        } else {
            value = cursor.getString(3);
        }

        this.mobile = value;
        if (cursor.isNull(4)) {
            value = null;
        } else {
            value = cursor.getString(4);
        }

        this.email = value;
        if (cursor.isNull(5)) {
            value = null;
        } else {
            value = cursor.getString(5);
        }

        this.dob = value;
        if (cursor.isNull(6)) {
            value = null;
        } else {
            value = cursor.getString(6);
        }

        this.aadhar = value;
    }

    public void setAadhar(String aadhar) {
        this.aadhar = aadhar;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Integer userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    @NotNull
    @Override
    public String toString() {
        return "User{id=" + this.userId + ", fName='" + this.fName + '\'' + ", lName='" + this.lName + '\'' + ", mobile='" + this.mobile + '\'' + ", email='" + this.email + '\'' + ", dob='" + this.dob + '\'' + ", aadhar='" + this.aadhar + '\'' + '}';
    }
}
