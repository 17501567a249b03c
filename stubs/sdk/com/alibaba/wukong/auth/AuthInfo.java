// Stand-in for the IM SDK's AuthInfo: a signed-in IM account.
package com.alibaba.wukong.auth;

public abstract class AuthInfo {
    public abstract long getOpenId();
}
