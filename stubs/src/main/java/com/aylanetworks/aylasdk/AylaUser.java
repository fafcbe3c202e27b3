// Stand-in for the Ayla SDK's AylaUser (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

/** An account of the Ayla user service (also the JSON of its profile). */
public class AylaUser {

    private String uuid;
    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String phone;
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
