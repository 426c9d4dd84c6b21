package caldanor.storysaver.appmodel;

/**
 * A user of the home list. SharedPreference stores these with Gson under the key that
 * FavSharedPreference uses for FavPrefSetter, so the field names are the same as FavPrefSetter's.
 */
public class FeedStorySetter {
    private String profile_picture;
    private String userID;
    private String userName;
    private String userFullName;
    private String latest_reel_media;

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getLatest_reel_media() {
        return latest_reel_media;
    }

    public void setLatest_reel_media(String latest_reel_media) {
        this.latest_reel_media = latest_reel_media;
    }

}
