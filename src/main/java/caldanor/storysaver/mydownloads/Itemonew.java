package caldanor.storysaver.mydownloads;

/**
 * One row of a file's option list: a string resource and an icon drawable resource.
 */
public class Itemonew {
    public final int text;
    public final int icon;

    public Itemonew(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
