package caldanor.storysaver.apputils;

/**
 * The two-factor login body. Gson writes the field names as the JSON keys the service reads.
 */
public class TwoWayLoginParameter {
    String verification_code;
    String two_factor_identifier;
    String _csrftoken;
    String username;
    String device_id;
    String password;

    public TwoWayLoginParameter(String verification_code, String two_factor_identifier, String _csrftoken,
                                String username, String device_id, String password) {
        this.verification_code = verification_code;
        this.two_factor_identifier = two_factor_identifier;
        this._csrftoken = _csrftoken;
        this.username = username;
        this.device_id = device_id;
        this.password = password;
    }
}
