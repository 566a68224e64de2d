/*
 * Pairs an Android View with string values for one land entry: village id and name, survey number,
 * land type, extent of land with its units, and natureOfInam. Values are stored as given with no
 * parsing or checks, and toString prints all of them together with the view.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import java.io.Serializable;

public class SectionViewIOCField implements Serializable {
    /**
     * Links these values to a screen element. toString prints it through the View's own toString.
     */
    private View view;

    /**
     * villageId and villageName are set separately, and nothing here keeps them matching.
     */
    private String villageId;

    private String villageName;

    private String surveyNo;

    private String landType;

    /**
     * The extent is text and its unit sits separately in landUnits. Code that adds or compares
     * extents has to parse this string and take the unit into account.
     */
    private String extentOfLand;

    private String landUnits;

    private String natureOfInam;

    public String getExtentOfLand() {
        return extentOfLand;
    }

    public String getLandType() {
        return landType;
    }

    public String getLandUnits() {
        return landUnits;
    }

    public String getNatureOfInam() {
        return natureOfInam;
    }

    public String getSurveyNo() {
        return surveyNo;
    }

    public View getView() {
        return view;
    }

    public String getVillageId() {
        return villageId;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setExtentOfLand(String extentOfLand) {
        this.extentOfLand = extentOfLand;
    }

    public void setLandType(String landType) {
        this.landType = landType;
    }

    public void setLandUnits(String landUnits) {
        this.landUnits = landUnits;
    }

    public void setNatureOfInam(String natureOfInam) {
        this.natureOfInam = natureOfInam;
    }

    public void setSurveyNo(String surveyNo) {
        this.surveyNo = surveyNo;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    @Override
    public String toString() {
        return "SectionViewIOCField{" +
                "view=" + view +
                ", villageId='" + villageId + '\'' +
                ", villageName='" + villageName + '\'' +
                ", surveyNo='" + surveyNo + '\'' +
                ", landType='" + landType + '\'' +
                ", extentOfLand='" + extentOfLand + '\'' +
                ", landUnits='" + landUnits + '\'' +
                ", natureOfInam='" + natureOfInam + '\'' +
                '}';
    }
}
