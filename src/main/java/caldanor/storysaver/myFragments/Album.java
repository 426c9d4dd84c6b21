/*
 * Holds one album child and moves it through a Parcel, so that parent posts can write and read
 * their child lists with Album.CREATOR. The object is built once by its constructor and exposes
 * only getters. The Parcel constructor reads the six strings in exactly the order writeToParcel
 * writes them.
 */
package caldanor.storysaver.myFragments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One child of an album post: type is "image" or "video", code_HdUrl the child's id, media_title
 * the file name it is saved under. Parcelable, since it travels inside Bean and SavedFeed_setter.
 */
public class Album implements Parcelable {
    private String imageUrl;
    private String videoUrl;
    private String type;
    private String code_HdUrl;
    private String media_title;
    /**
     * Has no getter, but it is still carried through the Parcel.
     */
    private String caption;

    /**
     * The arguments are stored in the order given; any of them may be null, since a Parcel can
     * carry null strings.
     */
    public Album(String imageUrl, String videoUrl, String type, String code_HdUrl, String media_title, String caption) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.type = type;
        this.code_HdUrl = code_HdUrl;
        this.media_title = media_title;
        this.caption = caption;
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

    /**
     * Must mirror writeToParcel. Swapping, say, type and code_HdUrl would make a child's id be
     * read as its type.
     */
    protected Album(Parcel in) {
        imageUrl = in.readString();
        videoUrl = in.readString();
        type = in.readString();
        code_HdUrl = in.readString();
        media_title = in.readString();
        caption = in.readString();
    }

    /**
     * flags is ignored; all six strings are written each time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(type);
        dest.writeString(code_HdUrl);
        dest.writeString(media_title);
        dest.writeString(caption);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held.
        return 0;
    }

    /**
     * Used by the parent classes' createTypedArrayList calls to rebuild each child; the field must
     * keep the name CREATOR.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
