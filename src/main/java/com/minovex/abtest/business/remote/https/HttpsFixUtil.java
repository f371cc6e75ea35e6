package com.minovex.abtest.business.remote.https;

import bf.y_2;

/**
 * Each call returns a new instance, so callers never share state through it.
 */
public class HttpsFixUtil {

    public static y_2.a_2 getFixHttpsBuilder() {
        return new y_2.a_2();
    }

}
