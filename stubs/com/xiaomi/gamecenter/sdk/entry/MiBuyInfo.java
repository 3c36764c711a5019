// Stand-in for the game-centre SDK's order, which no registry serves.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo {
    private String cpOrderId, cpUserInfo;
    private int amount;
    private Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }

    public void setAmount(int amount) { this.amount = amount; }

    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }

    public String toString() {
        StringBuilder extras = new StringBuilder();
        for (String key : new java.util.TreeSet<>(extraInfo.keySet())) {
            extras.append(' ').append(key).append('=').append(extraInfo.getString(key));
        }
        return "cpOrderId=" + cpOrderId + " cpUserInfo=" + cpUserInfo + " amount=" + amount + extras;
    }
}
