package com.selnotro.atwork.infrastructure.beeworks;

/**
 * The profile the app was set up with (its user part holds the avatar the login screen shows);
 * null when the build has none.
 */
public class UserProfileHolder {

    private static final UserProfileHolder sInstance = new UserProfileHolder();

    public Profile profile;

    public static UserProfileHolder getInstance() {
        return sInstance;
    }

    public static class Profile {
        public ProfileUser user;
    }

    public static class ProfileUser {
        public String avatarUrl;
    }
}
