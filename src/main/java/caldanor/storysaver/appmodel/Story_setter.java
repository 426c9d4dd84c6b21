/*
 * Carries one story item between screens: getters and setters hold its strings and two flags, and
 * the Parcel pair rebuilds an equal object on the other side. writeToParcel and the Parcel
 * constructor list the same seventeen fields in the same order, and each boolean is sent as a
 * single byte. There is no child list, so the encoding ends with taken_at. Any field added later
 * needs a matching write and read at the same position in both methods.
 */
package caldanor.storysaver.appmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story item of a user. The list travels to the full-screen viewer as the Parcelable extra
 * "story_data". videourl holds a single space for an image.
 */
public class Story_setter implements Parcelable {
    private String thumbnail_url;
    private String imageurl;
    private String videourl;
    private String imageheight;
    private String imagewidth;
    private String code_HdUrl;
    private String original_height;
    private String original_width;
    /**
     * Defaults to false. It crosses the Parcel as a byte right after original_width.
     */
    private boolean checkmultiple;
    private String media_title;
    private String media_id;
    private String caption_text;
    /**
     * Has a setter and is carried through the Parcel as its own byte, placed after caption_text.
     */
    private boolean checkdownloaded;
    private String userName;
    private String profile_picture;
    private String getDate;
    private String taken_at;

    /**
     * All strings start null and both flags false until the setters are called.
     */
    public Story_setter() {
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getimageurl() {
        return imageurl;
    }

    public void setimageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getvideourl() {
        return videourl;
    }

    public void setvideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getimageheight() {
        return imageheight;
    }

    public void setimageheight(String imageheight) {
        this.imageheight = imageheight;
    }

    public String getimagewidth() {
        return imagewidth;
    }

    public void setimagewidth(String imagewidth) {
        this.imagewidth = imagewidth;
    }

    public String getCode_HdUrl() {
        return code_HdUrl;
    }

    public void setCode_HdUrl(String code_HdUrl) {
        this.code_HdUrl = code_HdUrl;
    }

    public String getOriginal_height() {
        return original_height;
    }

    public void setOriginal_height(String original_height) {
        this.original_height = original_height;
    }

    public String getOriginal_width() {
        return original_width;
    }

    public void setOriginal_width(String original_width) {
        this.original_width = original_width;
    }

    public boolean isCheckmultiple() {
        return checkmultiple;
    }

    public void setCheckmultiple(boolean checkmultiple) {
        this.checkmultiple = checkmultiple;
    }

    public String getMedia_title() {
        return media_title;
    }

    public void setMedia_title(String media_title) {
        this.media_title = media_title;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getCaption_text() {
        return caption_text;
    }

    public void setCaption_text(String caption_text) {
        this.caption_text = caption_text;
    }

    /**
     * Only writes the flag; within this class its value is read back only when the object is
     * rebuilt from a Parcel.
     */
    public void setCheckdownloaded(boolean checkdownloaded) {
        this.checkdownloaded = checkdownloaded;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getGetDate() {
        return getDate;
    }

    public void setGetDate(String getDate) {
        this.getDate = getDate;
    }

    public String getTaken_at() {
        return taken_at;
    }

    public void setTaken_at(String taken_at) {
        this.taken_at = taken_at;
    }

    /**
     * Reads in the same order writeToParcel writes. Because Parcel values carry no names, a
     * misplaced read shifts every later field: dropping the checkdownloaded byte, for example,
     * would misread everything after caption_text.
     */
    protected Story_setter(Parcel in) {
        thumbnail_url = in.readString();
        imageurl = in.readString();
        videourl = in.readString();
        imageheight = in.readString();
        imagewidth = in.readString();
        code_HdUrl = in.readString();
        original_height = in.readString();
        original_width = in.readString();
        // A nonzero byte means true.
        checkmultiple = in.readByte() != 0;
        media_title = in.readString();
        media_id = in.readString();
        caption_text = in.readString();
        // The second flag byte sits between caption_text and userName in both methods.
        checkdownloaded = in.readByte() != 0;
        userName = in.readString();
        profile_picture = in.readString();
        getDate = in.readString();
        taken_at = in.readString();
    }

    /**
     * flags is not used; the same fields are written every time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail_url);
        dest.writeString(imageurl);
        dest.writeString(videourl);
        dest.writeString(imageheight);
        dest.writeString(imagewidth);
        dest.writeString(code_HdUrl);
        dest.writeString(original_height);
        dest.writeString(original_width);
        dest.writeByte((byte) (checkmultiple ? 1 : 0));
        dest.writeString(media_title);
        dest.writeString(media_id);
        dest.writeString(caption_text);
        // Written as 1 or 0 to match the != 0 test in the reader.
        dest.writeByte((byte) (checkdownloaded ? 1 : 0));
        dest.writeString(userName);
        dest.writeString(profile_picture);
        dest.writeString(getDate);
        dest.writeString(taken_at);
    }

    /**
     * No file descriptors are held, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this public static field to be named CREATOR; it rebuilds
     * one item or allocates an array of them.
     */
    public static final Creator<Story_setter> CREATOR = new Creator<Story_setter>() {
        @Override
        public Story_setter createFromParcel(Parcel in) {
            return new Story_setter(in);
        }

        @Override
        public Story_setter[] newArray(int size) {
            return new Story_setter[size];
        }
    };
}
