/*
 * Install failure that carries a numeric code, which getErrorMessage turns into a fixed Chinese
 * description. The message constructor always uses code 3. Codes outside 1 to 7, such as the -1
 * that DownloadTask sets for unexpected errors, map to the unknown-error text.
 */
package com.ximalaya.offline.download;

public final class UnzipException extends Exception {
    public UnzipException(int code) {
        this.code = code;
    }

    public UnzipException(String msg) {
        super(msg);
        this.code = 3;
    }

    int code;

    public final String getErrorMessage() {
        switch (code) {
            case 1:
                return "zip包复制失败";
            case 2:
                return "zip包校验失败";
            case 3:
                return "解压失败";
            case 4:
                return "bundle入口文件丢失";
            case 5:
                return "解压后重命名失败";
            case 6:
                return "zip包不存在";
            case 7:
                return "保存到数据库失败";
            default:
                return "未知错误";
        }
    }
}
