/*
 * Serializable base for the entity classes, plus two static checks of the server's reply envelope.
 * The envelope carries "ret" and, on failure, "errorcode" and "errordesc".
 */
package com.app.okxueche.base;

import com.app.okxueche.MyException;
import com.app.okxueche.entiy.ErrorType;
import com.app.okxueche.util.AppUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseBean implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public static boolean isConnectedSuccess(JSONObject json)
            throws MyException {
        // A reply without "ret" is treated as a network failure and reported with the
        // NETWORK_REQUEST_ERROR type's code and text.
        if (!json.has("ret")) {
            ErrorType errorType = ErrorType
                    .getErrorType(ErrorType.NETWORK_REQUEST_ERROR);
            throw new MyException(errorType.getErrorCode(),
                    errorType.getErrorBody());
        }
        // Any ret other than exactly "ok" throws with the server's own code and description, so
        // this method never returns false.
        if (!"ok".equals(AppUtil.getJsonStringValue(json, "ret")))
            throw new MyException(AppUtil.getJsonIntegerValue(json, "errorcode"),
                    AppUtil.getJsonStringValue(json, "errordesc"));
        return true;
    }
    /**
     * Never returns normally: every outcome is reported as MyException, and success uses the
     * SUCCESS type's code and text. Callers therefore read the result from the caught exception.
     */
    public static void showResponseResult(JSONObject json)throws MyException{
        if (!json.has("ret")) {
            ErrorType errorType = ErrorType
                    .getErrorType(ErrorType.NETWORK_REQUEST_ERROR);
            throw new MyException(errorType.getErrorCode(),
                    errorType.getErrorBody());
        }
        if ("ok".equals(AppUtil.getJsonStringValue(json, "ret"))) {
            ErrorType errorType = ErrorType
                    .getErrorType(ErrorType.SUCCESS);
            throw new MyException(errorType.getErrorCode(),
                    errorType.getErrorBody());
        }
        throw new MyException(AppUtil.getJsonIntegerValue(json, "errorcode"),
                    AppUtil.getJsonStringValue(json, "errordesc"));
    }
}
