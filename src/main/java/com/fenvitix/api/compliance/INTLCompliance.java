/*
 * Declares compliance calls as static native methods, so observer registration, status query,
 * profile, birthday, EU agreement, parental, adulthood and email calls all run in native code with
 * no Java-side state.
 */
package com.fenvitix.api.compliance;

public class INTLCompliance {
    public static native void setComplianceObserver(INTLComplianceObserver obs);

    public static native void queryUserStatus();

    public static native boolean setUserProfile(String nickname, String birthday, String email, int area_code, String national);

    public static native void commitBirthday(String birthday);

    public static native void setEUAgreeStatus(int status);

    public static native void setParentCertificateStatus(int status);

    public static native void setAdulthood(int status);

    public static native void sendEmail(String receiver, String body);
}
