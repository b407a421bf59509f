// Stand-in for the Freshchat SDK's FreshchatUser: holds what the app sets.
package com.freshchat.consumer.sdk;

/**
 * Set values only reach the log, never a Freshchat server.
 */
public class FreshchatUser {
    private String firstName;
    private String email;
    private String phoneCountryCode;
    private String phone;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "firstName=" + firstName + ", email=" + email + ", phone=" + phoneCountryCode + " " + phone;
    }
}
