// Stand-in for the Ayla SDK's AylaUser (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.Expose;

/** An account of the Ayla user service (also the JSON of its profile). */
public class AylaUser {

    @Expose
    private String uuid;
    @Expose
    private String email;
    @Expose
    private String password;
    @Expose
    private String firstname;
    @Expose
    private String lastname;
    @Expose
    private String phone;
    @Expose
    private String company;

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }
}
