/*
 * Pairs an Android View with string values for one person: name, age, gender, relation, marital
 * status and a relation id. A caller can keep a screen element and its data together this way.
 * Every value is stored as given with no checks, so age is text, not a number.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import java.io.Serializable;

public class SectionViewField implements Serializable {

    /**
     * Keeps the screen element these values belong to. toString prints it through the View's own
     * toString.
     */
    private View view;

    private String name;

    private String age;

    private String gender;

    private String relation;

    private String maritalStatus;

    /**
     * Kept beside relation so a caller can hold both a displayed text and an id. Nothing here
     * keeps the two consistent.
     */
    private String relationId;

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getRelationId() {
        return relationId;
    }

    public View getView() {
        return view;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "SectionViewField{" +
                "view=" + view +
                ", name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", relation='" + relation + '\'' +
                ", maritalStatus='" + maritalStatus + '\'' +
                ", relationId='" + relationId + '\'' +
                '}';
    }
}
