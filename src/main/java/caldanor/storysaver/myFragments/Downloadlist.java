/*
 * A value holder for one queued download. The constructor sets all five values once and the class
 * has no setters, so an entry keeps the same URLs, type and title for as long as it lives.
 */
package caldanor.storysaver.myFragments;

/**
 * One entry of the download queue: an image, a video or an album child, saved as media_title.
 */
public class Downloadlist {
    private String imageUrl;
    private String videoUrl;
    private String type;
    private String code_HdUrl;
    private String media_title;

    /**
     * Each argument is stored exactly as passed and none is checked, so any of them may be null,
     * and the matching getter then returns null.
     */
    public Downloadlist(String imageUrl, String videoUrl, String type, String code_HdUrl, String media_title) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.type = type;
        this.code_HdUrl = code_HdUrl;
        this.media_title = media_title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getType() {
        return type;
    }

    public String getCode_HdUrl() {
        return code_HdUrl;
    }

    public String getMedia_title() {
        return media_title;
    }

}
