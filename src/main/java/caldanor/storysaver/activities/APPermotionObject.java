/*
 * Holds one promotion record as plain mutable fields: an id, an enabled flag, a URL string, an
 * icon and a title string, plus two string lists. The constructor sets every field at once, and
 * each field then has a plain getter and setter with no checks.
 */
package caldanor.storysaver.activities;

import java.util.ArrayList;

public class APPermotionObject {

    String promotion_id;
    boolean promotion_enabled;
    String appstoreurl;
    String promotion_icon;
    String promotion_title;
    /**
     * The two lists are stored as the very references passed in, with no copy. Later changes made
     * through the caller's list are therefore visible here, and the reverse also holds.
     */
    ArrayList<String> promotion_image;
    ArrayList<String> promotion_points;

    /**
     * Any argument may be null, since nothing is validated. A null list stays null until it is
     * replaced through its setter.
     */
    public APPermotionObject(String promotion_id, boolean promotion_enabled, String appstoreurl, String promotion_icon, String promotion_title, ArrayList<String> promotion_image, ArrayList<String> promotion_points) {
        this.promotion_id = promotion_id;
        this.promotion_enabled = promotion_enabled;
        this.appstoreurl = appstoreurl;
        this.promotion_icon = promotion_icon;
        this.promotion_title = promotion_title;
        this.promotion_image = promotion_image;
        this.promotion_points = promotion_points;
    }

    public String getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(String promotion_id) {
        this.promotion_id = promotion_id;
    }

    public boolean isPromotion_enabled() {
        return promotion_enabled;
    }

    public void setPromotion_enabled(boolean promotion_enabled) {
        this.promotion_enabled = promotion_enabled;
    }

    public String getAppstoreurl() {
        return appstoreurl;
    }

    public void setAppstoreurl(String appstoreurl) {
        this.appstoreurl = appstoreurl;
    }

    public String getPromotion_icon() {
        return promotion_icon;
    }

    public void setPromotion_icon(String promotion_icon) {
        this.promotion_icon = promotion_icon;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's state.
     */
    public ArrayList<String> getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(ArrayList<String> promotion_image) {
        this.promotion_image = promotion_image;
    }

    public ArrayList<String> getPromotion_points() {
        return promotion_points;
    }

    public void setPromotion_points(ArrayList<String> promotion_points) {
        this.promotion_points = promotion_points;
    }
}
