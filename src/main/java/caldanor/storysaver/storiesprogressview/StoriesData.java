package caldanor.storysaver.storiesprogressview;

/**
 * One page of a full-screen viewer: the media to show, its mime type ("image/jpg" or
 * "video/mp4") and the title it is saved under.
 */
public class StoriesData {
    String mediaUrl;
    String mimeType;
    String mediaTitle;

    public StoriesData(String mediaUrl, String mimeType, String mediaTitle) {
        this.mediaUrl = mediaUrl;
        this.mimeType = mimeType;
        this.mediaTitle = mediaTitle;
    }
}
