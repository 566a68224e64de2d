/*
 * Stores a saved form draft for a service and converts it to and from a database row.
 * getContentValues writes the fields under named columns, and load reads them back by position.
 * The table must therefore list _id, draft_id, service_id, req_param, response_obj and
 * is_temporary in that order.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;
import android.database.Cursor;

import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Draft implements Serializable {
	private static final long serialVersionUID = 1L;

    private Integer id;
	private Long draftId;
	private Integer serviceId;
	private Integer requestParam;
	private String responseObj;
	private boolean temporary;

	public ContentValues getContentValues(ContentValues cv) {
		if (cv == null) cv = new ContentValues();
		
		// Without an id, the _id column is left out of the values entirely.
		if (id != null) cv.put("_id", id);

		Utils.putContentValue(cv, "draft_id", draftId);
		Utils.putContentValue(cv, "service_id", serviceId);
		Utils.putContentValue(cv, "req_param", requestParam);
		Utils.putContentValue(cv, "response_obj", responseObj);
		// temporary is boxed before storing; load reads it back as text and parses it.
		Utils.putContentValue(cv, "is_temporary", Boolean.valueOf(temporary));

		return cv;
	}

	public Long getDraftID() {
		return draftId;
	}

	public Integer getId() {
		return id;
	}

	public Integer getRequestParam() {
		// A null request parameter reads as 0, so callers never receive null here.
		return requestParam == null ? 0 : requestParam;
	}

	public String getResponseObj() {
		return responseObj;
	}

	public Integer getServiceID() {
		return serviceId;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void load(Cursor cursor) {
		id = cursor.isNull(0) ? null : cursor.getInt(0);
		serviceId = cursor.isNull(2) ? null : cursor.getInt(2);
		draftId=  cursor.isNull(1) ? null : cursor.getLong(1);
		// Boolean.parseBoolean is true only for "true" ignoring case; a null column or any other
		// text gives false.
		temporary = !cursor.isNull(5) && Boolean.parseBoolean(cursor.getString(5));
		requestParam = cursor.isNull(3) ? null : cursor.getInt(3);
		responseObj = cursor.isNull(4) ? null : cursor.getString(4);
	}

	public void setDraftID(Long draftId) {
		this.draftId = draftId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRequestParam(Integer requestParam) {
		this.requestParam = requestParam;
	}

	public void setResponseObj(String responseObj) {
		this.responseObj = responseObj;
	}

	public void setServiceID(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public void setTemporary( boolean temporary) {
		this.temporary = temporary;
	}

	@Override
	@NotNull
	public String toString() {
		// Prints every field except responseObj.
		return "Draft{" +
				"id=" + id +
				", draftID=" + draftId +
				", serviceID=" + serviceId +
				", requestParam='" + requestParam + '\'' +
				", isTemporary=" + temporary +
				'}';
	}
}
