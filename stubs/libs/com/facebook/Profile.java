// Stand-in for Facebook's Profile: the signed-in account's id and names, held in memory.
package com.facebook;

public class Profile {
    private static Profile currentProfile;
    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins first and last name here ("Ann" and "" give "Ann"); Facebook's Profile returns a name
     * it stores separately.
     */
    public String getName() {
        return (firstName + " " + lastName).trim();
    }
}
