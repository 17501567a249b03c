/*
 * Pairs an error code with its message text. getErrorType hands out one of two shared instances:
 * SUCCESS gives the success entry, and any other code, not just NETWORK_REQUEST_ERROR, gives the
 * network error.
 */
package com.app.okxueche.entiy;

/**
 * 错误类型：错误码与提示文字
 */
public class ErrorType {
    public static final int SUCCESS = 0;
    public static final int NETWORK_REQUEST_ERROR = -1;

    private static final ErrorType success = new ErrorType(SUCCESS, "操作成功！");
    private static final ErrorType networkRequestError = new ErrorType(NETWORK_REQUEST_ERROR, "网络连接失败，请检查网络配置！");

    private int errorCode;
    private String errorBody;

    public ErrorType(int code, String body) {
        this.errorCode = code;
        this.errorBody = body;
    }

    public static ErrorType getErrorType(int code) {
        return code == SUCCESS ? success : networkRequestError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
