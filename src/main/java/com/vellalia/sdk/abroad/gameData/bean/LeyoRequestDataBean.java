/*
 * Holds a version string and a long timestamp, set together in the constructor and changed through
 * setters.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRequestDataBean {
    private String ver;
    private long lastTime;

    public LeyoRequestDataBean(String ver, long lastTime) {
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        // lastTime is shown in quotes even though it is numeric.
        return "LeyoRequestDataBean{" +
                "ver='" + ver + '\'' +
                ", lastTime='" + lastTime + '\'' +
                '}';
    }
}
