// Stand-in for the WeChat SDK's BaseResp: the base of WeChat's answers, with their error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
