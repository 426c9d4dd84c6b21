/*
 * Setters store the values and getters return them unchanged. HorizontalListView_adaptor reads
 * only the cover and the title, for each row's image and label.
 */
package caldanor.storysaver.appmodel;

/**
 * One highlight of a user's highlight tray: its id, cover picture and title.
 */
public class HeighLightSetter {
    private String heighlight_id;
    private String heighlight_cover;
    private String userTitle;

    public String getHeighlight_id() {
        return heighlight_id;
    }

    public void setHeighlight_id(String heighlight_id) {
        this.heighlight_id = heighlight_id;
    }

    public String getHeighlight_cover() {
        return heighlight_cover;
    }

    public void setHeighlight_cover(String heighlight_cover) {
        this.heighlight_cover = heighlight_cover;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

}
