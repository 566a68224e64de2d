/*
 * Holds basic account details (id, account name, email, name and gender) together with a type
 * code, using plain getters and setters and a toString.
 */
package com.galbevel.gotservices.dto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SocialDTO implements Serializable {
    /**
     * The three type codes. type is a primitive int that starts at 0, which matches none of them
     * until setType is called.
     */
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE_PLUS = 2;
    public static final int TYPE_FORGOT_PASSWORD = 3;

    private String id;
    private String accName;
    private String email;
    private String name;
    private String gender;
    private int type;

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * accName has no getter, so it can be seen only through toString.
     */
    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NotNull
    @Override
    public String toString() {
        return "SocialDTO{" +
                "id='" + id + '\'' +
                ", accName='" + accName + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", type=" + type +
                '}';
    }
}
