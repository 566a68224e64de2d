/*
 * Holds one promotional banner entry built from a JSON object by parse. Getters expose every
 * field, and setters change all fields except appAction. The visibility flag starts true and is
 * changed only through setVisible.
 */
package com.galbevel.gotservices.dto;

import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class Banner implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer appAction;
    private String name;
    private String image;
    private String link;
    private String type;
    /**
     * Defaults to true; parse never reads it from the JSON.
     */
    private boolean visible = true;


    /**
     * Each field is read by key through the Utils helpers. appAction has no setter, so this is the
     * only place it gets a value.
     */
    public static Banner parse(JSONObject jo) {
        Banner banner = new Banner();
        banner.id = Utils.getInteger(jo, "appAction");
        banner.appAction = Utils.getInteger(jo, "appAction");
        banner.name = Utils.getString(jo, "name");
        banner.image = Utils.getString(jo, "image");
        banner.link = Utils.getString(jo, "link");
        banner.type = Utils.getString(jo, "type");

        return banner;
    }

    public Integer getAppAction() {
        return appAction;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints every field, including the visibility flag that is absent from the JSON.
        return "Banner{" +
                "id=" + id +
                ", appAction=" + appAction +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", type='" + type + '\'' +
                ", visible=" + visible +
                '}';
    }
}
