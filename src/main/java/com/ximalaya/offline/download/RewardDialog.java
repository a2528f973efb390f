package com.ximalaya.offline.download;

/**
 * The result of one package download: 0 skipped (already there), 1 done, 2 download failed,
 * 4 install failed, 5 MD5 mismatch. code and status hold the same value.
 */
public final class RewardDialog {
    public final int code;
    public final int status;

    public RewardDialog(int code) {
        this.code = code;
        this.status = code;
    }
}
