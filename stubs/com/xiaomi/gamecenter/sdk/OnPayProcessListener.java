// Stand-in for the game-centre SDK's listener, which no registry serves.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
