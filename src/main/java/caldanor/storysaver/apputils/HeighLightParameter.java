package caldanor.storysaver.apputils;

/**
 * The highlight reel body. Gson writes the field names as the JSON keys the service reads.
 */
public class HeighLightParameter {
    String _uuid;
    String _uid;
    String _csrftoken;
    String[] user_ids;
    String source;

    public HeighLightParameter(String _uuid, String _uid, String _csrftoken, String[] user_ids, String source) {
        this._uuid = _uuid;
        this._uid = _uid;
        this._csrftoken = _csrftoken;
        this.user_ids = user_ids;
        this.source = source;
    }
}
