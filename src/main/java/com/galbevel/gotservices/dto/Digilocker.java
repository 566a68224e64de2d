/*
 * Plain Serializable holder for a key and a URL, with getters, setters and a toString that prints
 * both, storing values exactly as set.
 */
package com.galbevel.gotservices.dto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Digilocker implements Serializable{

    private String key;
    private String url;


    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) { this.url = url;
    }

    @Override
    @NotNull
    public String toString() {
        return "Digilocker{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
