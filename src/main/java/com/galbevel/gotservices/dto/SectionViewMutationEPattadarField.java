/*
 * Pairs an Android View with the string values of one mutation entry. These cover the applicant's
 * name and address, the deceased person and the relationship to them, survey and khata details,
 * the document number and date, and the extents of land. They also cover the sub registrar, the
 * village and the mutationType. Values are stored exactly as set, with no parsing, checks or rules
 * across fields, and toString prints all of them after the view.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SectionViewMutationEPattadarField implements Serializable {

    /**
     * Links these values to their screen element so a caller can read the two together.
     */
    private View view;

    private String name;

    private String address;

    private String nameOfDeceased;

    private String relationshipWithDeceased;

    private String surveyNumber;

    private String khataNumber;

    /**
     * khataName and khataFatherName have setters but no getters, so they can be read back only
     * through toString or Java serialization.
     */
    private String khataName;

    private String khataFatherName;

    private String documentNumber;

    /**
     * totalExtentOfLand and extentOfLand are separate strings. Nothing here checks that one is no
     * larger than the other, and both must be parsed before any arithmetic.
     */
    private String totalExtentOfLand;

    private String extentOfLand;

    /**
     * subRegistrarName and subRegistrarId are set separately, and nothing keeps them matching.
     */
    private String subRegistrarName;

    private String subRegistrarId;

    /**
     * The date is plain text in whatever format the caller supplies, with no parsing or validation
     * here.
     */
    private String documentDate;

    private String villageId;

    private String villageName;

    /**
     * mutationType is a free string, and this class defines no set of allowed values for it.
     */
    private String mutationType;

    public String getAddress() {
        return address;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getExtentOfLand() {
        return extentOfLand;
    }

    public String getKhataNumber() {
        return khataNumber;
    }

    public String getMutationType() {
        return mutationType;
    }

    public String getName() {
        return name;
    }

    public String getNameOfDeceased() {
        return nameOfDeceased;
    }

    public String getRelationshipWithDeceased() {
        return relationshipWithDeceased;
    }

    public String getSubRegistrarId() {
        return subRegistrarId;
    }

    public String getSubRegistrarName() {
        return subRegistrarName;
    }

    public String getSurveyNumber() {
        return surveyNumber;
    }

    public String getTotalExtentOfLand() {
        return totalExtentOfLand;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDocumentDate(String documentDate) {
        this.documentDate = documentDate;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setExtentOfLand(String extentOfLand) {
        this.extentOfLand = extentOfLand;
    }

    public void setKhataFatherName(String khataFatherName) {
        this.khataFatherName = khataFatherName;
    }

    public void setKhataName(String khataName) {
        this.khataName = khataName;
    }

    public void setKhataNumber(String khataNumber) {
        this.khataNumber = khataNumber;
    }

    public void setMutationType(String mutationType) {
        this.mutationType = mutationType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameOfDeceased(String nameOfDeceased) {
        this.nameOfDeceased = nameOfDeceased;
    }

    public void setRelationshipWithDeceased(String relationshipWithDeceased) {
        this.relationshipWithDeceased = relationshipWithDeceased;
    }

    public void setSubRegistrarId(String subRegistrarId) {
        this.subRegistrarId = subRegistrarId;
    }

    public void setSubRegistrarName(String subRegistrarName) {
        this.subRegistrarName = subRegistrarName;
    }

    public void setSurveyNumber(String surveyNumber) {
        this.surveyNumber = surveyNumber;
    }

    public void setTotalExtentOfLand(String totalExtentOfLand) {
        this.totalExtentOfLand = totalExtentOfLand;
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

    @NotNull
    @Override
    public String toString() {
        // Prints the view first and then every field in declaration order.
        return "SectionViewMutationEPattadarField{" +
                "view=" + view +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", nameOfDeceased='" + nameOfDeceased + '\'' +
                ", relationshipWithDeceased='" + relationshipWithDeceased + '\'' +
                ", surveyNumber='" + surveyNumber + '\'' +
                ", khataNumber='" + khataNumber + '\'' +
                ", khataName='" + khataName + '\'' +
                ", khataFatherName='" + khataFatherName + '\'' +
                ", documentNumber='" + documentNumber + '\'' +
                ", totalExtentOfLand='" + totalExtentOfLand + '\'' +
                ", extentOfLand='" + extentOfLand + '\'' +
                ", subRegistrarName='" + subRegistrarName + '\'' +
                ", subRegistrarId='" + subRegistrarId + '\'' +
                ", documentDate='" + documentDate + '\'' +
                ", villageId='" + villageId + '\'' +
                ", villageName='" + villageName + '\'' +
                ", mutationType='" + mutationType + '\'' +
                '}';
    }
}
