package caldanor.storysaver.appmodel;

/**
 * A favourite user as the favourites screen lists it, made from a stored FavPrefSetter. The field
 * names are FavPrefSetter's, so the same JSON reads back: ID is userID and timeAgo is
 * latest_reel_media.
 */
public class FavStorySetter {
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

    public String getID() {
        return userID;
    }

    public void setID(String userID) {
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

    public String getTimeAgo() {
        return latest_reel_media;
    }

    public void setTimeAgo(String latest_reel_media) {
        this.latest_reel_media = latest_reel_media;
    }

}
