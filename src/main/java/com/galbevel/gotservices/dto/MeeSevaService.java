/*
 * Describes one service in the catalogue and moves it between JSON, database rows and
 * locale-specific display text. parse fills the raw fields from JSON, and getContentValues writes
 * them as named columns. load reads them back by position, then picks localeName,
 * localeDescription, localeCommonDesc and localeDept according to TAppFolio.currentLocale. getName
 * and getDescription return those derived values, so they are filled only after load. authId and
 * subServiceId are set only through their setters and are neither parsed nor stored.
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

public class MeeSevaService implements Serializable, Cloneable {
	private static final String className = MeeSevaService.class.getName();
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer deptId;
	private Integer childDeptId;
	private String name;
	private String dept;
	private Integer deptOrder;
	private Integer serviceOrder;
	private Integer categoryType;
	private String description;
	private String nameT;
	private String descriptionT;
	private String deptT;
	private String localeName;
	private String localeDescription;
	private String localeCommonDesc;
	private String localeDept;
	private Integer visibility;
	private String commonDescT;
	private String commonDescE;
	private Integer authId;
	private Integer subServiceId;
    public MeeSevaService() {
	}

	/**
	 * JSON keys differ from the column names; for example, activeCategoryType fills categoryType
	 * and commonDesc_e fills commonDescE. The locale fields stay null until load runs.
	 */
	public static MeeSevaService parse(JSONObject jo) {
		MeeSevaService meeSevaService = new MeeSevaService();
		meeSevaService.id = Utils.getInteger(jo, "id");
		meeSevaService.deptId = Utils.getInteger(jo, "deptId");
		meeSevaService.childDeptId = Utils.getInteger(jo, "childDeptId");
		meeSevaService.name = Utils.getString(jo, "name");
		meeSevaService.dept = Utils.getString(jo, "dept");
		meeSevaService.deptOrder = Utils.getInteger(jo, "deptOrder");
		meeSevaService.serviceOrder = Utils.getInteger(jo, "serviceOrder");
		meeSevaService.categoryType = Utils.getInteger(jo, "activeCategoryType");
		meeSevaService.description = Utils.getString(jo, "description");
		meeSevaService.nameT = Utils.getString(jo, "name_t");
		meeSevaService.descriptionT = Utils.getString(jo, "description_t");
		meeSevaService.deptT = Utils.getString(jo, "dept_t");
		meeSevaService.visibility = Utils.getInteger(jo, "visibility");
		meeSevaService.commonDescE = Utils.getString(jo, "commonDesc_e");
		meeSevaService.commonDescT = Utils.getString(jo, "commonDesc_t");
		return meeSevaService;
	}

	/**
	 * Uses the default shallow Object.clone, so the copy shares its String and Integer field
	 * objects, which are immutable.
	 */
	@NotNull
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Integer getAuthId() {
		return authId;
	}

	public Integer getCategoryType() {
		return categoryType;
	}

	public Integer getChildDeptId() {
		return childDeptId;
	}

	/**
	 * Reuses the given ContentValues or creates one; _id is included only when id is non-null, and
	 * every other column goes through Utils.putContentValue.
	 */
	public ContentValues getContentValues(ContentValues cv) {
		if (cv == null) cv = new ContentValues();

		if (id != null) cv.put("_id", id);

		Utils.putContentValue(cv, "dept_id", deptId);
		Utils.putContentValue(cv, "child_dept_id", childDeptId);
		Utils.putContentValue(cv, "name", name);
		Utils.putContentValue(cv, "dept", dept);
		Utils.putContentValue(cv, "dept_order", deptOrder);
		Utils.putContentValue(cv, "service_order", serviceOrder);
		Utils.putContentValue(cv, "category_type", categoryType);
		Utils.putContentValue(cv, "description", description);
		Utils.putContentValue(cv, "common_desc_e", commonDescE);

		Utils.putContentValue(cv, "common_desc_t", commonDescT);
		Utils.putContentValue(cv, "name_t", nameT);
		Utils.putContentValue(cv, "description_t", descriptionT);

		Utils.putContentValue(cv, "dept_t", deptT);
		Utils.putContentValue(cv, "visibility", visibility);

		return cv;
	}

	public String getDept() {
		return dept;
	}

	public Integer getDeptId() {
		return deptId;
	}

	/**
	 * Returns the locale-chosen description from load, not the raw description field that
	 * setDescription changes.
	 */
	public String getDescription() {
		return localeDescription;
	}

	public Integer getId() {
		return id;
	}

	public String getLocaleCommonDesc() {
		return localeCommonDesc;
	}

	/**
	 * Likewise, setName changes name, but getName keeps reporting localeName until load runs
	 * again.
	 */
	public String getName() {
		return localeName;
	}

	public Integer getSubServiceId() {
		return subServiceId;
	}

	public Integer getVisibility() {
		return visibility;
	}

	/**
	 * Column positions: 0 _id, 1 dept_id, 2 name, 3 dept, 4 dept_order, 5 service_order, 6
	 * category_type, 7 description, 8 name_t, 9 description_t, 10 dept_t, 11 child_dept_id, 12
	 * visibility, 13 common_desc_e, 14 common_desc_t. The query must return them in exactly this
	 * order.
	 */
	public void load(Cursor cursor) {
	    id = cursor.isNull(0) ? null : cursor.getInt(0);
	    deptId = cursor.isNull(1) ? null : cursor.getInt(1);
	    childDeptId = cursor.isNull(11) ? null : cursor.getInt(11);
	    name = cursor.isNull(2) ? null : cursor.getString(2);
	    dept = cursor.isNull(3) ? null : cursor.getString(3);
	    deptOrder = cursor.isNull(4) ? null : cursor.getInt(4);
	    serviceOrder = cursor.isNull(5) ? null : cursor.getInt(5);
	    categoryType = cursor.isNull(6) ? null : cursor.getInt(6);
	    description = cursor.isNull(7) ? null : cursor.getString(7);
		nameT = cursor.isNull(8) ? null : cursor.getString(8);
		deptT = cursor.isNull(10) ? null : cursor.getString(10);
		descriptionT = cursor.isNull(9) ? null : cursor.getString(9);

		commonDescE = cursor.isNull(13) ? null : cursor.getString(13);
		commonDescT = cursor.isNull(14) ? null : cursor.getString(14);


		visibility = cursor.isNull(12) ? null : cursor.getInt(12);

		// With currentLocale 1, each "t" value is used unless TextUtils.isEmpty finds it null or
		// empty, in which case the base value is used. For example, an empty nameT with name set
		// gives localeName equal to name. commonDescT falls back to commonDescE.
		if(TAppFolio.currentLocale == 1) {
			this.localeName = TextUtils.isEmpty(nameT) ? name : nameT;
			this.localeDescription = TextUtils.isEmpty(descriptionT) ? description : descriptionT;

			this.localeCommonDesc = TextUtils.isEmpty( commonDescT) ? commonDescE : commonDescT;

			this.localeDept = TextUtils.isEmpty(deptT) ? dept : deptT;
		} else {
			// Any other locale uses the base columns directly, and the common description always
			// comes from commonDescE.
			this.localeName = name;
			this.localeDescription = description;

			this.localeDept = dept;
			this.localeCommonDesc = commonDescE;
		}
	}

	public void setAuthId(Integer authId) {
		this.authId = authId;
	}

	public void setChildDeptId(Integer childDeptId) {
		this.childDeptId = childDeptId;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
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

	public void setSubServiceId(Integer subServiceId) {
		this.subServiceId = subServiceId;
	}

	public void setVisibility(Integer visibility) {
		this.visibility = visibility;
	}

	@NotNull
	@Override
	public String toString() {
		// Prints raw and derived fields together, which shows which locale value load picked for
		// each field.
		return "MeeSevaService{" +
				"id=" + id +
				", deptId=" + deptId +
				", childDeptId=" + childDeptId +
				", name='" + name + '\'' +
				", dept='" + dept + '\'' +
				", deptOrder=" + deptOrder +
				", serviceOrder=" + serviceOrder +
				", categoryType=" + categoryType +
				", description='" + description + '\'' +
				", name_t='" + nameT + '\'' +
				", description_t='" + descriptionT + '\'' +
				", dept_t='" + deptT + '\'' +
				", localeName='" + localeName + '\'' +
				", localeDescription='" + localeDescription + '\'' +
				", localeCommonDesc='" + localeCommonDesc + '\'' +
				", localeDept='" + localeDept + '\'' +
				", visibility=" + visibility +
				", commonDesc_t='" + commonDescT + '\'' +
				", commonDesc_e='" + commonDescE + '\'' +
				", authId='" + authId + '\'' +
				", subServiceId='" + subServiceId + '\'' +
				'}';
	}
}
