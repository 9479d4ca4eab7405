/*
 * Holds the customer's id, email, names, photo address, source and phone. Only the names, photo
 * and phone have getters, so the id, email and source can be set but not read back through this
 * class.
 */
package com.sdk.hummingbirdfood.delivery.model;

/**
 * The signed-in customer as stored by Utils.
 */
public class Profile {

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String source;
    private String phone;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * EditProfileFragment reads the first name, last name and phone from here to prefill its form.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
