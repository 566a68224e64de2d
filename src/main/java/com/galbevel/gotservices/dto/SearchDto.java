/*
 * Holds one search result, filled from a Cursor by loadCursor or by setters, with a toString for
 * debugging.
 */
package com.galbevel.gotservices.dto;

import android.database.Cursor;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SearchDto implements Serializable {

    private Integer id;

    private String name;

    private String description;

    private Integer type;


    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Reads columns 0, 1 and 2 in turn as id, name and description, advancing a counter, so column
     * order is the only agreement with the query. type is not read here: on a new object it stays
     * null until setType is called.
     */
    public void loadCursor(Cursor c) {
        int i = 0;

        this.id = c.isNull(i) ? null : c.getInt(i);
        i++;
        this.name = c.isNull(i) ? null : c.getString(i);
        i++;
        this.description = c.isNull(i) ? null : c.getString(i);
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

    public void setType(Integer type) {
        this.type = type;
    }

    @NotNull
    @Override
    public String toString() {
        return "SearchDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                '}';
    }
}
