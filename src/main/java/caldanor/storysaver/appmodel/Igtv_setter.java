package caldanor.storysaver.appmodel;

import android.os.Parcel;

/**
 * One IGTV video of a user, with the same members as Story_setter. The list travels to the
 * full-screen viewer as the Parcelable extra "story_data".
 */
public class Igtv_setter extends Story_setter {

    public Igtv_setter() {
    }

    protected Igtv_setter(Parcel in) {
        super(in);
    }

    public static final Creator<Igtv_setter> CREATOR = new Creator<Igtv_setter>() {
        @Override
        public Igtv_setter createFromParcel(Parcel in) {
            return new Igtv_setter(in);
        }

        @Override
        public Igtv_setter[] newArray(int size) {
            return new Igtv_setter[size];
        }
    };
}
