/*
 * Moves department records between three forms: JSON through parse, database rows through
 * getContentValues and load, and the locale-specific name and description that load derives. Only
 * load fills localeName and localeDesc, picking the "t" or "e" column pair by
 * TAppFolio.currentLocale.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;
import android.database.Cursor;

import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class Department implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nameT;
	private String nameE;
	private String descE;
	private String descT;
	private Integer visibility;
	private String localeName;
	private String localeDesc;

    public static Department parse(JSONObject jo) {
    	Department department = new Department();
    	department.id = Utils.getInteger(jo, "id");
    	department.nameT = Utils.getString(jo, "name_t");
    	department.nameE = Utils.getString(jo, "name_e");
    	department.descT = Utils.getString(jo, "desc_t");
    	department.descE = Utils.getString(jo, "desc_e");
		department.visibility = Utils.getInteger(jo, "visibility");
    	return department;
    }

    /**
     * Fills the given ContentValues, or a new one when null, so a caller can reuse one instance
     * across rows; _id is written only when id is set.
     */
    public ContentValues getContentValues(ContentValues cv) {
		if (cv == null){
			cv = new ContentValues();
		}
		if(id != null){
			cv.put("_id", id);
		}
		// How null values are stored for these columns is decided by Utils.putContentValue.
		Utils.putContentValue(cv, "name_t", nameT);
		Utils.putContentValue(cv, "name_e", nameE);
		Utils.putContentValue(cv, "desc_t", descT);
		Utils.putContentValue(cv, "desc_e", descE);
		Utils.putContentValue(cv, "visibility", visibility);
		return cv;
	}

    public Integer getId() {
		return id;
	}

	public String getLocaleDesc() {
		return localeDesc;
	}

	public String getLocaleName() {
		return localeName;
	}

	public Integer getVisibility() {
		return visibility;
	}

	/**
	 * Reads columns by position, so the query must return _id, name_t, name_e, desc_t, desc_e and
	 * visibility in that order; each null column becomes a null field.
	 */
	public void load(Cursor cursor) {
		id = cursor.isNull(0) ? null : cursor.getInt(0);
		nameT = cursor.isNull(1) ? null : cursor.getString(1);
		nameE = cursor.isNull(2) ? null : cursor.getString(2);
		descE = cursor.isNull(4) ? null : cursor.getString(4);
		descT = cursor.isNull(3) ? null : cursor.getString(3);
		visibility = cursor.isNull(5) ? null : cursor.getInt(5); //Visibility

		// currentLocale 1 picks the "t" pair and any other value picks the "e" pair, with no
		// fallback, so a missing value leaves the locale field null.
		if(TAppFolio.currentLocale == 1) {
			localeName = nameT;
			localeDesc = descT;
		} else {
			localeName = nameE;
			localeDesc = descE;
		}
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVisibility(Integer visibility) {
		this.visibility = visibility;
	}

	@Override
	@NotNull
	public String toString() {
		return "Department{" +
				"id=" + id +
				", name_t='" + nameT + '\'' +
				", name_e='" + nameE + '\'' +
				", desc_e='" + descE + '\'' +
				", desc_t='" + descT + '\'' +
				", visibility=" + visibility +
				", localeName='" + localeName + '\'' +
				", localeDesc='" + localeDesc + '\'' +
				'}';
	}
}
