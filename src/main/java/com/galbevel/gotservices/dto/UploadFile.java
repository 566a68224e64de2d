/*
 * Holds one document slot of an upload form together with the file picked for it and the state of
 * its upload. Constructors fix the slot's key, label, optional and image flags and a resource
 * reference. Setters then record the picked file (local path, type, MIME type, size, name) and the
 * upload outcome (file id, action, percentage, time, completed flag). getJsonObject turns the
 * lasting part into a JSONObject. The view, callback and subDocList fields are transient, so a
 * copy restored by Java deserialization has them null.
 */
package com.galbevel.gotservices.dto;

import android.view.View;

import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.utils.TraceUtils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFile implements Serializable {
    private String localMediaPath;
    /**
     * These type values are not referenced inside this class; fileType holds whatever string
     * setFileType is given.
     */
    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_PDF = "pdf";
    private String fileType;
    private String mimeType;
    private String fileId;
    private String fileKey;
    private String fileUploadLabel;
    private String fileUploadTitleLabel;
    private String action;
    private long fileSize;
    /**
     * Boxed so that an unset percentage can be told apart from zero. getTransferPercentage maps
     * null to 0, while getJsonObject and toString see the null itself.
     */
    private Long transferPercentage;
    /**
     * Also boxed; it has no getter and leaves the object only through getJsonObject, where a null
     * value means the key is left out.
     */
    private Long uploadTime;
    /**
     * Transient like callback and subDocList: Java serialization skips these three, so they come
     * back null after deserialization.
     */
    private transient View view;
    private String fileName;
    private transient UploadCallback callback;
    private boolean completed;
    private boolean image;
    private boolean optional;
    private int resourceId;
    // Stored by the String-resource constructors; not read anywhere in this class
    private String resourceName;
    private int itemSelectedPosition;
    /**
     * Every constructor leaves this at "MESEVA"; only setSERVICE changes it, and getJsonObject
     * exports it under the key "SERVICE".
     */
    private String service = "MESEVA";
    private transient JSONArray subDocList;
    /**
     * Starts true and has no setter, so only the constructor that takes a visible argument can
     * make it false.
     */
    private boolean visible = true;

    /**
     * Each constructor sets fileKey and fileUploadLabel. Any field its parameters do not cover
     * keeps its default: false flags, resourceId 0 and null strings.
     */
    public UploadFile(String fileKey, String fileUploadLabel, int resourceId) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.resourceId = resourceId;
    }

    public UploadFile(String fileKey, String fileUploadLabel, boolean image, int resourceId) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.image = image;
        this.resourceId = resourceId;
    }

    public UploadFile(String fileKey, String fileUploadLabel, String resourceName) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.resourceName = resourceName;
    }

    public UploadFile(boolean optional, String fileKey, String fileUploadLabel, int resourceId) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.optional = optional;
        this.resourceId = resourceId;
    }

    public UploadFile(boolean isOptional, String fileKey, String fileUploadLabel, String resourceName) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.optional = isOptional;
        this.resourceName = resourceName;
    }

    public UploadFile(boolean optional, String fileKey, String fileUploadLabel, boolean image, int resourceId) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.image = image;
        this.optional = optional;
        this.resourceId = resourceId;
    }

    public UploadFile(boolean optional, String fileKey, String fileUploadLabel,
                      boolean image, int resourceId, boolean visible) {
        this.fileKey = fileKey;
        this.fileUploadLabel = fileUploadLabel;
        this.image = image;
        this.optional = optional;
        this.resourceId = resourceId;
        this.visible = visible;
    }

    /**
     * This is the only constructor that fills fileUploadTitleLabel and subDocList. The array
     * reference is kept as passed, so changes the caller makes to that array later show through.
     */
    public UploadFile(boolean isOptional, String fileKey, String fileUploadTitleLabel, String fileUploadLabel, boolean image, int resourceId, JSONArray subDocList) {
        this.fileKey = fileKey;
        this.fileUploadTitleLabel = fileUploadTitleLabel;
        this.fileUploadLabel = fileUploadLabel;
        this.image = image;
        this.optional = isOptional;
        this.resourceId = resourceId;
        this.subDocList = subDocList;
    }

    public String getAction() {
        return action;
    }

    public UploadCallback getCallback() {
        return callback;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUploadLabel() {
        return fileUploadLabel;
    }

    public String getFileUploadTitleLabel() {
        return fileUploadTitleLabel;
    }

    public int getItemSelectedPosition() {
        return itemSelectedPosition;
    }

    /**
     * Builds a new JSONObject on each call. Android's JSONObject.put drops the key when the value
     * is null, so unset strings, a null transferPercentage or uploadTime and a null subDocList are
     * absent rather than JSON null. view, callback, completed, resourceId, resourceName and
     * itemSelectedPosition are not exported, and image and optional appear as isImage and
     * isOptional.
     */
    public JSONObject getJsonObject() {
        JSONObject imageObj = new JSONObject();
        try {
            imageObj.put("localMediaPath", localMediaPath);
            imageObj.put("fileType", fileType);
            imageObj.put("mimeType", mimeType);
            imageObj.put("fileId", fileId);
            imageObj.put("fileKey", fileKey);
            imageObj.put("fileUploadLabel", fileUploadLabel);
            imageObj.put("fileUploadTitleLabel", fileUploadTitleLabel);
            imageObj.put("action", action);
            imageObj.put("fileSize", fileSize);
            imageObj.put("transferPercentage", transferPercentage);
            imageObj.put("fileName", fileName);
            imageObj.put("isImage", image);
            imageObj.put("isOptional", optional);
            imageObj.put("SERVICE", service);
            imageObj.put("uploadTime", uploadTime);
            imageObj.put("subDocList", subDocList);
            imageObj.put("visible",visible);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

        return imageObj;
    }

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getSERVICE() {
        return service;
    }

    public JSONArray getSubDocList() {
        return subDocList;
    }

    /**
     * Checks for null before unboxing, so an unset percentage reads as 0 instead of throwing.
     */
    public long getTransferPercentage() {
        if (transferPercentage == null) {
            return 0;
        }
        return transferPercentage;
    }

    public View getView() {
        return view;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileUploadLabel(String fileUploadLabel) {
        this.fileUploadLabel = fileUploadLabel;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setItemSelectedPosition(int itemSelectedPosition) {
        this.itemSelectedPosition = itemSelectedPosition;
    }

    public void setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setSERVICE(String service) {
        this.service = service;
    }

    public void setTransferPercentage(Long transferPercentage) {
        this.transferPercentage = transferPercentage;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setView(View view) {
        this.view = view;
    }

    @NotNull
    @Override
    public String toString() {
        // Unlike getJsonObject, this includes view, callback and resourceId, but it leaves out
        // uploadTime, completed, resourceName and itemSelectedPosition.
        return "UploadFile{" +
                "localMediaPath='" + localMediaPath + '\'' +
                ", fileType='" + fileType + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileId='" + fileId + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", fileUploadLabel='" + fileUploadLabel + '\'' +
                ", fileUploadTitleLabel='" + fileUploadTitleLabel + '\'' +
                ", action='" + action + '\'' +
                ", fileSize=" + fileSize +
                ", transferPercentage=" + transferPercentage +
                ", view=" + view +
                ", fileName='" + fileName + '\'' +
                ", callback=" + callback +
                ", isImage=" + image +
                ", isOptional=" + optional +
                ", SERVICE='" + service + '\'' +
                ", resourceId=" + resourceId +
                ", subDocList=" + subDocList +
                ", visible=" + visible +
                '}';
    }
}
