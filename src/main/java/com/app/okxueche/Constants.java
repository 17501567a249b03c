/*
 * Holds one upload-policy expiry in Unix seconds, fixed once at class load as the current time
 * plus 50,000 seconds.
 */
package com.app.okxueche;

public class Constants {
    /** 又拍云上传策略的有效期（秒，Unix 时间） */
    public static final long EXPIRATION = System.currentTimeMillis() / 1000 + 1000 * 5 * 10;
}
