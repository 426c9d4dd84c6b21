package caldanor.storysaver.apputils;

import caldanor.storysaver.utils.InstaConstants;

public class Constants {

    /** Signs the two-factor body; the same key as the first login. */
    public static String secret = InstaConstants.SECRET_KEY;
}
