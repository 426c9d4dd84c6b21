/*
 * Holds one saved album post's id, shortcode, thumbnail URL and date as strings, set once in the
 * constructor with no setters.
 */
package caldanor.storysaver.appmodel;

/**
 * The id, shortcode, thumbnail and date of one saved album post.
 */
public class AlbumId {
    private String id;
    private String shortcode;
    private String thumbnail_src;
    private String taken_at;

    /**
     * taken_at is kept as given text and is not parsed.
     */
    public AlbumId(String id, String shortcode, String thumbnail_src, String taken_at) {
        this.id = id;
        this.shortcode = shortcode;
        this.thumbnail_src = thumbnail_src;
        this.taken_at = taken_at;
    }

    public String getId() {
        return id;
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getTaken_at() {
        return taken_at;
    }

}
