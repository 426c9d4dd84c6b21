package caldanor.storysaver.utils;

/**
 * The login body. Gson writes the field names as the JSON keys the service reads.
 */
public class LoginParmeters {
    String phone_id;
    String _csrftoken;
    String guid;
    String device_id;
    String username;
    String password;
    String login_attempt_count;

    public LoginParmeters(String phone_id, String _csrftoken, String guid, String device_id, String username,
                          String password, String login_attempt_count) {
        this.phone_id = phone_id;
        this._csrftoken = _csrftoken;
        this.guid = guid;
        this.device_id = device_id;
        this.username = username;
        this.password = password;
        this.login_attempt_count = login_attempt_count;
    }
}
