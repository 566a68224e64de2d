/*
 * Holds one electrical load entry: category and sub-category with their ids, per-item wattage,
 * item count and total wattage, all as strings, plus the View it belongs to. Nothing here computes
 * the total from the wattage and the count; each value is stored exactly as set.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import java.io.Serializable;

public class LoadDetails implements Serializable
{

    /**
     * Text paired with categoryId and subCategoryId; each is set separately, so nothing here keeps
     * a name and its id in step.
     */
    private String category;
    private String subCategory;
    /**
     * Numbers are held as text, so any arithmetic on them needs parsing by the caller.
     */
    private String wattage;
    private String noOfItems;
    private String totalWattage;
    private View view;
    private String categoryId;
    private String subCategoryId;


    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getNoOfItems() {
        return noOfItems;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getTotalWattage() {
        return totalWattage;
    }

    public View getView() {
        return view;
    }

    public String getWattage() {
        return wattage;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setNoOfItems(String noOfItems) {
        this.noOfItems = noOfItems;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setTotalWattage(String totalWattage) {
        this.totalWattage = totalWattage;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setWattage(String wattage) {
        this.wattage = wattage;
    }

    @Override
    public String toString() {
        // Prints the view and the text fields but not the two ids.
        return "LoadDetails{" +
                "view=" + view +
                ", category='" + category + '\'' +
                ", subCategory='" + subCategory + '\'' +
                ", wattage='" + wattage + '\'' +
                ", noOfItems='" + noOfItems + '\'' +
                ", totalWattage='" + totalWattage + '\'' +
                '}';
    }
}
