/*
 * Carries one document record between a database row and the app. loadCursor fills the fields from
 * a Cursor by fixed column positions, and getContentValues writes them back under column names.
 * getName chooses between the two name fields using the shared TAppFolio.currentLocale at call
 * time, and falls back to the other name when the preferred one is empty. Setters let callers
 * build a record by hand before writing it.
 */
package com.galbevel.gotservices.dto;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class MyDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name_t;

    private String name_e;

    private String filePath;

    private String fileSize;

    private String fileType;

    private String mimeType;

    private String docKey;

    private Boolean enabled;

    /**
     * Fills the given ContentValues, or a new one when null, and returns that same object, so a
     * caller can pass in an instance it already holds. The id is written under "_id" only when it
     * is set, so a record with a null id writes no "_id" key at all.
     */
    public ContentValues getContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (id != null) {
            values.put("_id", id);
        }
        Utils.putContentValue(values, "name_e", name_e);
        Utils.putContentValue(values, "name_t", name_t);
        Utils.putContentValue(values, "doc_key", docKey);
        Utils.putContentValue(values, "doc_enabled", enabled);
        Utils.putContentValue(values, "file_path", filePath);
        Utils.putContentValue(values, "file_size", fileSize);
        Utils.putContentValue(values, "file_type", fileType);
        Utils.putContentValue(values, "mime_type", mimeType);

        return values;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Reads currentLocale on every call instead of caching it, so a locale switch shows at once.
     * TextUtils.isEmpty treats null and "" alike: with locale 1, name_t "" and name_e "Deed", the
     * result is "Deed". If both names are empty, it returns the other one, which may be null.
     */
    public String getName() {
        // locale 1 prefers the Telugu name
        if(TAppFolio.currentLocale == 1){
            if(TextUtils.isEmpty(name_t)){
                return name_e;
            }else{
                return name_t;
            }
        }else{
            if(TextUtils.isEmpty(name_e)){
                return name_t;
            }else{
                return name_e;
            }
        }
    }

    /**
     * Expects the columns in this order: 0 id, 1 name_e, 2 name_t, 3 file path, 4 mime type, 5
     * file type, 6 file size, 7 doc key, 8 enabled. A query that selects them in another order
     * puts the values into the wrong fields without any error. Null columns become null fields.
     */
    public void loadCursor(Cursor c) {
        this.id = c.isNull(0) ? null : c.getInt(0);
        this.name_e = c.isNull(1) ? null : c.getString(1);
        this.name_t = c.isNull(2) ? null : c.getString(2);
        this.docKey = c.isNull(7) ? null : c.getString(7);
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
        // stored "1" reads back as false.
        this.enabled = c.isNull(8) ? null : Boolean.parseBoolean(c.getString(8));
        this.filePath = c.isNull(3) ? null : c.getString(3);
        this.fileSize = c.isNull(6) ? null : c.getString(6);
        this.fileType = c.isNull(5) ? null : c.getString(5);
        this.mimeType = c.isNull(4) ? null : c.getString(4);
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName_e(String name_e) {
        this.name_e = name_e;
    }

    public void setName_t(String name_t) {
        this.name_t = name_t;
    }

    @NotNull
    @Override
    public String toString() {
        return "MyDocument{" +
                "id=" + id +
                ", name_t='" + name_t + '\'' +
                ", name_e='" + name_e + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", fileType='" + fileType + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", docKey='" + docKey + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
