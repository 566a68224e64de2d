/*
 * Represents one service entry as it moves from server JSON to a local database row and back into
 * the app. parse builds an instance from a JSONObject, getContentValues writes it to database
 * columns, and load reads a row back by column position. load also fills localeName,
 * localeDescription and localeSubTitle from the plain or _t texts, according to
 * TAppFolio.currentLocale at that moment. getName, getDescription and getSubTitle read those
 * locale fields, so an instance built by parse or by setters returns null from getName and
 * getDescription until load runs.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ServiceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    private String description;

    private String nameT;

    private String descriptionT;

    private String imgSrc;

    private Boolean favorite;

    private Integer usageCount;

    private Integer parentId;

    private Long lastUsedTime;

    private Integer displayOrder;

    private String localeName;

    private String localeDescription;

    private Integer visibility;

    private String resident;

    private String subTitle;

    private String subTitleT;

    private String localeSubTitle;

    /**
     * Reads only the keys below, so favorite, usageCount, lastUsedTime and the locale fields stay
     * null. resident becomes "IND" whenever Utils.getString returns null or "" for it; any other
     * returned text is kept as it is.
     */
    public static ServiceDto parse(JSONObject jsonObject) {
        ServiceDto serviceDto = new ServiceDto();

        serviceDto.id = Utils.getInteger(jsonObject, "id");
        serviceDto.name = Utils.getString(jsonObject, "name");
        serviceDto.description = Utils.getString(jsonObject, "description");
        serviceDto.nameT = Utils.getString(jsonObject, "name_t");
        serviceDto.descriptionT = Utils.getString(jsonObject, "description_t");
        serviceDto.parentId = Utils.getInteger(jsonObject, "parentId");
        serviceDto.displayOrder = Utils.getInteger(jsonObject, "displayOrder");

        serviceDto.imgSrc = Utils.getString(jsonObject, "imagePath");
        serviceDto.subTitle = Utils.getString(jsonObject, "sub_title");
        serviceDto.subTitleT = Utils.getString(jsonObject, "sub_title_t");
        serviceDto.visibility = Utils.getInteger(jsonObject,"visibility");
        serviceDto.resident = TextUtils.isEmpty(Utils.getString(jsonObject,"resident"))?"IND":Utils.getString(jsonObject,"resident");

        return serviceDto;
    }

    /**
     * Writes only the stored fields, not the locale fields, which load rebuilds. "_id" is written
     * only when id is set. The column for lastUsedTime is named "last_used_timme" here, and reads
     * must use that same name.
     */
    public ContentValues getContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (id != null) {
            values.put("_id", id);
        }
        Utils.putContentValue(values, "name", name);
        Utils.putContentValue(values, "description", description);
        Utils.putContentValue(values, "parent_id", parentId);
        Utils.putContentValue(values, "display_order", displayOrder);
        Utils.putContentValue(values, "img_src", imgSrc);
        Utils.putContentValue(values, "favorite", favorite);
        Utils.putContentValue(values, "usage_count", usageCount);
        Utils.putContentValue(values, "last_used_timme", lastUsedTime);
        Utils.putContentValue(values, "name_t", nameT);
        Utils.putContentValue(values, "description_t", descriptionT);
        Utils.putContentValue(values, "sub_title", subTitle);
        Utils.putContentValue(values, "sub_title_t", subTitleT);
        Utils.putContentValue(values, "visibility", visibility);
        Utils.putContentValue(values, "resident", resident);

        return values;
    }

    /**
     * Returns the locale text chosen in load, not the description field, so setDescription alone
     * does not change what this returns.
     */
    public String getDescription() {
        return localeDescription;
    }

    public Integer getId() {
        return id;
    }

    public String getLocaleDescription() {
        return localeDescription;
    }

    public String getLocaleName() {
        return localeName;
    }

    /**
     * Returns localeName, so after setName this still gives the earlier value until load runs
     * again. With locale 1 and a null nameT it returns null, with no fallback to name.
     */
    public String getName() {
        return localeName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getResident() {
        return resident;
    }

    /**
     * Unlike getName, this falls back to subTitle when the chosen locale text is null. For
     * example, locale 1 with a null subTitleT returns subTitle.
     */
    public String getSubTitle() {
        return localeSubTitle != null ? localeSubTitle : subTitle;
    }

    public Integer getVisibility() {
        return visibility;
    }

    /**
     * Column positions are 0 id, 1 name, 2 description, 3 favorite, 4 imgSrc, 5 parentId, 6
     * usageCount, 7 lastUsedTime, 8 displayOrder, 9 nameT, 10 descriptionT, 11 subTitle, 12
     * subTitleT, 13 visibility and 14 resident. The query must select them in this order.
     */
    public void load(Cursor c) {
        this.id = c.isNull(0) ? null : c.getInt(0);
        this.visibility = c.isNull(13) ? null : c.getInt(13);
        this.name = c.isNull(1) ? null : c.getString(1);
        this.description = c.isNull(2) ? null : c.getString(2);
        // parseBoolean gives true only for the text "true" in any letter case.
        this.favorite = c.isNull(3) ? null : Boolean.parseBoolean(c.getString(3));
        this.imgSrc = c.isNull(4) ? null : c.getString(4);
        String parentIdValue = c.isNull(5) ? null : c.getString(5);
        // A null or empty parent id becomes 0 rather than null. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        this.parentId = TextUtils.isEmpty(parentIdValue) ? 0 : Integer.parseInt(parentIdValue);
        this.displayOrder = c.isNull(8) ? null : c.getInt(8);
        this.usageCount = c.isNull(6) ? null : c.getInt(6);
        // Read as text and then parsed, so a non-numeric value throws NumberFormatException.
        this.lastUsedTime = c.isNull(7) ? null : Long.parseLong(c.getString(7));
        this.nameT = c.isNull(9) ? null : c.getString(9);
        this.descriptionT = c.isNull(10) ? null : c.getString(10);
        this.subTitle = c.isNull(11) ? null : c.getString(11);
        this.subTitleT = c.isNull(12) ? null : c.getString(12);
        this.resident = c.isNull(14) ? null : c.getString(14);

        // locale 1 uses the Telugu texts
        if(TAppFolio.currentLocale == 1){
            // The locale choice is fixed when load runs. If currentLocale changes later, these
            // fields keep the old texts until load is called again.
            localeName = nameT;
            localeDescription = descriptionT;
            localeSubTitle = subTitleT;
        }else{
            localeName = name;
            localeDescription = description;
            localeSubTitle = subTitle;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResident(String resident) {
        this.resident = resident;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    @NotNull
    @Override
    public String toString() {
        return "ServiceDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", name_t='" + nameT + '\'' +
                ", description_t='" + descriptionT + '\'' +
                ", favorite=" + favorite +
                ", imageSource='" + imgSrc + '\'' +
                ", parentId=" + parentId +
                ", usageCount=" + usageCount +
                ", lastUsedTime=" + lastUsedTime +
                ", displayOrder=" + displayOrder +
                ", localeName='" + localeName + '\'' +
                ", localeDescription='" + localeDescription + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", subTitle_t='" + subTitleT + '\'' +
                ", visibility=" + visibility +
                ", resident='" + resident + '\'' +
                '}';
    }
}
