// Stand-in for the game-centre SDK's app info, which no registry serves.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId, appKey;

    public void setAppId(String appId) { this.appId = appId; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String toString() {
        return "appId=" + appId + " appKey=" + appKey;
    }
}
