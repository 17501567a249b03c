// Stand-in for the IM SDK's AuthService: IM sign-in is refused, so no one is ever signed in.
package com.alibaba.wukong.auth;

public class AuthService {
    private static final AuthService INSTANCE = new AuthService();

    public static AuthService getInstance() {
        return INSTANCE;
    }

    /** Null: no sign-in. */
    public AuthInfo latestAuthInfo() {
        return null;
    }
}
