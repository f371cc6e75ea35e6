// Stand-in for the Facebook Audience Network's settings, an ad service that cannot be had here.
// See README "Stand-ins".
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
