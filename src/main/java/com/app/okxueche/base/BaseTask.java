/*
 * Wraps AsyncTask so that a UiChange hears about a task before and after it runs. onPreExecute
 * checks the active network and, with none connected, sets errorType to the network error before
 * calling preUiChange with null. onPostExecute reports success only when errorType is still null
 * and otherwise passes the error's text. A subclass does its work in doInBackground and may set
 * errorType there to report failure.
 */
package com.app.okxueche.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.app.okxueche.MyApplication;
import com.app.okxueche.entiy.ErrorType;

/**
 * 异步任务：执行前后通知 UiChange。errorType 不为空表示失败（执行前无网络，或任务自己置上）。
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected ErrorType errorType;
    private UiChange uiChange;

    public BaseTask(UiChange uiChange) {
        this.uiChange = uiChange;
    }

    @Override
    protected void onPreExecute() {
        NetworkInfo info = ((ConnectivityManager) MyApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // This only records the failure: execution still goes on to doInBackground.
        if (info == null || !info.isConnected())
            errorType = ErrorType.getErrorType(ErrorType.NETWORK_REQUEST_ERROR);
        if (uiChange != null)
            uiChange.preUiChange(null);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (uiChange != null)
            uiChange.lateUiChange(result, errorType == null, errorType == null ? null : errorType.getErrorBody());
    }

    public interface UiChange {
        void preUiChange(String message);

        void lateUiChange(Object value, Boolean isSuccess, String errorMessage);
    }
}
