/*
 * Wraps the user's profile: name, email and mobile number, all as strings.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ProfileResponse {

    public Profile profile;

    public static class Profile {
        public String name;
        public String email;
        public String mobile;
    }
}
