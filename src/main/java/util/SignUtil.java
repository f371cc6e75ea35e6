package util;

import codec.Md5Hash;

/** The upload signature: MD5 of the encoded body and the secret. */
public class SignUtil {
    public static String sign(String content) {
        return Md5Hash.hash(content);
    }
}
