/*
 * Holds one feed post as strings, a JSON caption, a flag and a list of Album children, and moves
 * it through a Parcel so that the list can be handed between screens. Almost every field is fixed
 * by the 25-argument constructor; checkmultiple is the only one with a setter. The JSON caption
 * cannot go into a Parcel directly, so it travels as its text and is parsed back on arrival.
 * Reader and writer must list the fields in the same order, with the child list last.
 */
package caldanor.storysaver.myFragments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One post of a user's feed: type is "image", "video" or "album" (media_type "0", "2" or "8"), an
 * album keeps its children in arr_album, media_title is the file name it is saved under. The list
 * travels to the full-screen viewer as the Parcelable extra "story_data".
 */
public class Bean implements Parcelable {
    private String comments;
    private String likes;
    private String imageUrl;
    private String type;
    private String userName;
    private String mylocation;
    private String profile_picture;
    private String userId;
    private String media_id;
    private String caption_text;
    private String image_versions3;
    private String location;
    private String videoUrl;
    /**
     * A JSONObject is not Parcelable. writeToParcel sends its toString() text, and readJson parses
     * that text back into an object.
     */
    private JSONObject caption;
    private String height;
    private String width;
    /**
     * The one mutable field, changed through setCheckmultiple while the other fields keep their
     * constructor values.
     */
    private boolean checkmultiple;
    private String code_HdUrl;
    private String original_width;
    private String original_height;
    private String taken_at;
    private String media_title;
    private String media_type;
    private String taken_at_timestamp;
    private List<Album> arr_album;

    /**
     * Many of the arguments are Strings in a row, so swapping two of them, for example
     * original_width and original_height, still compiles; callers must follow this order exactly.
     */
    public Bean(String comments, String likes, String imageUrl, String type, String userName, String mylocation,
                String profile_picture, String userId, String media_id, String caption_text, String image_versions3,
                String location, String videoUrl, JSONObject caption, String height, String width, boolean checkmultiple,
                String code_HdUrl, String original_width, String original_height, String taken_at, String media_title,
                String media_type, String taken_at_timestamp, List<Album> arr_album) {
        this.comments = comments;
        this.likes = likes;
        this.imageUrl = imageUrl;
        this.type = type;
        this.userName = userName;
        this.mylocation = mylocation;
        this.profile_picture = profile_picture;
        this.userId = userId;
        this.media_id = media_id;
        this.caption_text = caption_text;
        this.image_versions3 = image_versions3;
        this.location = location;
        this.videoUrl = videoUrl;
        this.caption = caption;
        this.height = height;
        this.width = width;
        this.checkmultiple = checkmultiple;
        this.code_HdUrl = code_HdUrl;
        this.original_width = original_width;
        this.original_height = original_height;
        this.taken_at = taken_at;
        this.media_title = media_title;
        this.media_type = media_type;
        this.taken_at_timestamp = taken_at_timestamp;
        this.arr_album = arr_album;
    }

    public String getUserId() {
        return userId;
    }

    public String getTaken_at_timestamp() {
        return taken_at_timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getMedia_id() {
        return media_id;
    }

    public String getCaption_text() {
        return caption_text;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isCheckmultiple() {
        return checkmultiple;
    }

    /**
     * The only setter in the class; it flips the selection flag in place.
     */
    public void setCheckmultiple(boolean checkmultiple) {
        this.checkmultiple = checkmultiple;
    }

    public String getCode_HdUrl() {
        return code_HdUrl;
    }

    public String getOriginal_width() {
        return original_width;
    }

    public String getOriginal_height() {
        return original_height;
    }

    public String getTaken_at() {
        return taken_at;
    }

    public String getMedia_title() {
        return media_title;
    }

    /**
     * Returns the stored list, not a copy. After rebuilding from a Parcel it is an ArrayList, or
     * null if null was written.
     */
    public List<Album> getArr_album() {
        return arr_album;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; because Parcel values carry no
     * names, one misplaced read would shift every field after it.
     */
    protected Bean(Parcel in) {
        comments = in.readString();
        likes = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        userName = in.readString();
        mylocation = in.readString();
        profile_picture = in.readString();
        userId = in.readString();
        media_id = in.readString();
        caption_text = in.readString();
        image_versions3 = in.readString();
        location = in.readString();
        videoUrl = in.readString();
        // The caption text is turned back into a JSONObject here; a null or unparsable text leaves
        // caption null instead of throwing.
        caption = readJson(in.readString());
        height = in.readString();
        width = in.readString();
        checkmultiple = in.readByte() != 0;
        code_HdUrl = in.readString();
        original_width = in.readString();
        original_height = in.readString();
        taken_at = in.readString();
        media_title = in.readString();
        media_type = in.readString();
        taken_at_timestamp = in.readString();
        // The last read, matching the last write; each child is rebuilt through Album.CREATOR.
        arr_album = in.createTypedArrayList(Album.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comments);
        dest.writeString(likes);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeString(userName);
        dest.writeString(mylocation);
        dest.writeString(profile_picture);
        dest.writeString(userId);
        dest.writeString(media_id);
        dest.writeString(caption_text);
        dest.writeString(image_versions3);
        dest.writeString(location);
        dest.writeString(videoUrl);
        // A null caption is sent as a null string so that readJson can turn it back into null.
        dest.writeString(caption == null ? null : caption.toString());
        dest.writeString(height);
        dest.writeString(width);
        dest.writeByte((byte) (checkmultiple ? 1 : 0));
        dest.writeString(code_HdUrl);
        dest.writeString(original_width);
        dest.writeString(original_height);
        dest.writeString(taken_at);
        dest.writeString(media_title);
        dest.writeString(media_type);
        dest.writeString(taken_at_timestamp);
        // Sends the child count (or -1 for a null list) followed by each Album.
        dest.writeTypedList(arr_album);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held.
        return 0;
    }

    /**
     * The platform looks up this static field by the name CREATOR to rebuild a Bean or to allocate
     * a Bean array.
     */
    public static final Creator<Bean> CREATOR = new Creator<Bean>() {
        @Override
        public Bean createFromParcel(Parcel in) {
            return new Bean(in);
        }

        @Override
        public Bean[] newArray(int size) {
            return new Bean[size];
        }
    };

    /**
     * Turns caption text back into a JSONObject. Text such as {"text":"hi"} gives an object with
     * one key, while null or malformed text gives null, so a bad caption never stops the rest of
     * the post from being rebuilt.
     */
    private static JSONObject readJson(String text) {
        if (text == null)
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
