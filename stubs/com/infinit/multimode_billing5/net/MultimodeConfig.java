// Stand-in for the Unicom multimode billing SDK's settings (com.infinit.multimode_billing5.net.MultimodeConfig).
package com.infinit.multimode_billing5.net;

public final class MultimodeConfig {

    private static String appId;
    private static String cpId;
    private static String fidsms;
    private static String imsi;

    private MultimodeConfig() {
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setCpId(String value) {
        cpId = value;
    }

    public static String getCpId() {
        return cpId;
    }

    public static void setFidsms(String value) {
        fidsms = value;
    }

    public static String getFidsms() {
        return fidsms;
    }

    public static void setImsi(String value) {
        imsi = value;
    }
}
