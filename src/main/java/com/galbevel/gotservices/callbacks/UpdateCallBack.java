/*
 * Declares two result callbacks: a chosen birth or death record as JSON, and a chosen operator as
 * a string.
 */
package com.galbevel.gotservices.callbacks;

import org.json.JSONObject;

/**
 * Selections made on a list screen and handed back to the screen that opened it.
 */
public interface UpdateCallBack {

    void updateBirthDeathRecordSelection(JSONObject record);

    void updateOperator(String operator);
}
