/*
 * Declares two callbacks: the chosen circle code and the chosen amount, both as strings.
 */
package com.galbevel.gotservices.callbacks;

/**
 * Choices made on the prepaid recharge dialogs and plan lists.
 */
public interface UpdateRechargeCallBack {

    void updateCircle(String circleCode);

    void updateAmount(String amount);
}
