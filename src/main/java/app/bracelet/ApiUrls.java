/*
 * Builds the HTTP endpoint URLs the app calls by appending a fixed path to
 * MyApplication.getServerUrl() each time a method runs, so a changed server URL shows up in the
 * next call. getH5BaseUrl is the one method that ignores the server URL and returns a fixed base.
 * Callers such as AuthInterceptor fetch a URL each time they build a request rather than keeping
 * it.
 */
package app.bracelet;

import com.solnefen.xinglian.MyApplication;

public class ApiUrls {


    /**
     * Used by AuthInterceptor to log in again with stored credentials after a 401. Because every
     * path here already starts with a slash, the base from getServerUrl should not end with one.
     */
    public static String getLoginUrl() {
        return MyApplication.getServerUrl()
                + "/login";
    }
    public static String getLogoutUrl() {
        return MyApplication.getServerUrl()
                + "/logout";
    }
    public static String getRegisterCodeUrl() {
        return MyApplication.getServerUrl()
                + "/registration/sendCodeToMailboxForRegister";
    }
    public static String getRegisterUserUrl() {
        return MyApplication.getServerUrl()
                + "/registration/registerUser";
    }
    public static String getResetPwdCodeUrl() {
        return MyApplication.getServerUrl()
                + "/registration/sendCodeToMailboxForResetPwd";
    }

    public static String getResetPwdUrl() {
        return MyApplication.getServerUrl()
                + "/registration/resetPwd";
    }

    public static String getIsExistAccountUrl() {
        return MyApplication.getServerUrl()
                + "/registration/isExistAccount";
    }

    public static String getIsExistMailboxUrl() {
        return MyApplication.getServerUrl()
                + "/registration/isExistMailbox";
    }

    public static String getIsRightCodeUrl() {
        return MyApplication.getServerUrl()
                + "/registration/isRightCode";
    }

    public static String getPostMultiValueUrl() {
        return MyApplication.getServerUrl()
                + "/postMultiValueCommon";
    }

    public static String getUploadHistoryUrl() {
        return MyApplication.getServerUrl()
                + "/uploadHistory";
    }

    public static String getUploadUrl() {
        return MyApplication.getServerUrl()
                + "/upload";
    }

    public static String getPostPmCalUrl() {
        return MyApplication.getServerUrl()
                + "/postPmCal";
    }

    public static String getApplyForGroupUrl() {
        return MyApplication.getServerUrl()
                + "/applyForGroup";
    }

    public static String getGroupMessageUrl() {
        return MyApplication.getServerUrl()
                + "/getGroupMessage";
    }

    public static String getUpdatePersonInfoUrl() {
        return MyApplication.getServerUrl()
                + "/updatePersonInfo";
    }

    public static String getDownloadOtaUrl() {
        return MyApplication.getServerUrl()
                + "/downloadOtaFile";
    }

    /**
     * Returns a fixed literal, unlike every other method here, so it does not follow changes to
     * the server URL.
     */
    public static String getH5BaseUrl() {
        return "http://server.vendor.example:53382/app-h5";
    }

    public static String getSubmitNewSeizureUrl() { // 新增发作上报
        return MyApplication.getServerUrl() + "/submitNewSeizure";
    }
}
