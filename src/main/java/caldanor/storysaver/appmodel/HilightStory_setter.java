package caldanor.storysaver.appmodel;

import android.os.Parcel;

/**
 * One item of a highlight reel, with Story_setter's members. The list travels to the full-screen
 * viewer as the Parcelable extra "story_data".
 * videourl holds a single space for an image; getDate holds epoch seconds.
 */
public class HilightStory_setter extends Story_setter {

    public HilightStory_setter() {
    }

    protected HilightStory_setter(Parcel in) {
        super(in);
    }

    public static final Creator<HilightStory_setter> CREATOR = new Creator<HilightStory_setter>() {
        @Override
        public HilightStory_setter createFromParcel(Parcel in) {
            return new HilightStory_setter(in);
        }

        @Override
        public HilightStory_setter[] newArray(int size) {
            return new HilightStory_setter[size];
        }
    };
}
