package caldanor.storysaver.appmodel;

/**
 * One search history entry as FavSharedPreference stores it with Gson: the field names are the
 * stored keys. hDate holds the searched text.
 */
public class History_model {
    private final String hName;
    private final String hDate;

    public History_model(String hName, String hDate) {
        this.hName = hName;
        this.hDate = hDate;
    }

    public String getSearchText() {
        return hDate;
    }
}
