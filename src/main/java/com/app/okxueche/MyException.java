/*
 * A checked exception that keeps an integer error code beside its message, which is handed to
 * Exception.
 */
package com.app.okxueche;

/**
 * 带错误码的异常：ErrorType 的码与文字，或服务器的 errorcode 与 errordesc
 */
public class MyException extends Exception {
    private static final long serialVersionUID = 1L;

    private int errorCode;

    public MyException(int errorCode, String errorDesc) {
        super(errorDesc);
        this.errorCode = errorCode;
    }
}
