/*
 * Holds the login result: a user id and an integer ban flag, both set in the constructor and both
 * readable. Three more contact and information fields have no setter and only private getters.
 * toString prints all five fields.
 */
package com.vellalia.sdk.abroad.login.bean;

public class LeyoLoginResult {
    private String mUserId;
    private int isBan;
    private String mInfomation;
    private String mQQ;
    private String mEmail;

    public LeyoLoginResult(String userId, int isBan) {
        mUserId = userId;
        this.isBan = isBan;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getIsBan() {
        return isBan;
    }

    private String getInfomation() {
        return mInfomation;
    }

    private String getQQ() {
        return mQQ;
    }

    private String getEmail() {
        return mEmail;
    }

    @Override
    public String toString() {
        return "LeyoLoginResult{" +
                "mUserId='" + mUserId + '\'' +
                ", isBan=" + isBan +
                ", mInfomation='" + mInfomation + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mEmail='" + mEmail + '\'' +
                '}';
    }
}
