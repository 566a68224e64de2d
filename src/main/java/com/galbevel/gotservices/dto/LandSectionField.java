/*
 * Bundles the values of one land entry (name, survey number, extent, document number and income)
 * with the View tied to it. All values are plain strings, stored with no parsing or checks.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class LandSectionField implements Serializable {
    /**
     * Set through setView; this class never reads or changes the view itself.
     */
    private View view;
    private String name;
    private String surveyNo;
    private String extent;
    private String pfbOrDocNo;
    private String income;

    public String getExtent() {
        return extent;
    }

    public String getIncome() {
        return income;
    }

    public String getName() {
        return name;
    }

    public String getPfbOrDocNo() {
        return pfbOrDocNo;
    }

    public String getSurveyNo() {
        return surveyNo;
    }

    public View getView() {
        return view;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPfbOrDocNo(String pfbOrDocNo) {
        this.pfbOrDocNo = pfbOrDocNo;
    }

    public void setSurveyNo(String surveyNo) {
        this.surveyNo = surveyNo;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints the view through its own toString, next to the text fields.
        return "LandSectionField{" +
                "view=" + view +
                ", name='" + name + '\'' +
                ", surveyNo='" + surveyNo + '\'' +
                ", extent='" + extent + '\'' +
                ", pfbOrDocNo='" + pfbOrDocNo + '\'' +
                ", income='" + income + '\'' +
                '}';
    }
}
