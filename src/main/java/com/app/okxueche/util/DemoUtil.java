/*
 * Shows and hides a shared progress dialog, shows a yes/no dialog that reports only the yes
 * choice, and derives a nickname from a conversation id. The progress dialog is kept in a static
 * field, so show and dismiss calls from anywhere act on the same instance. Both dialog methods are
 * synchronized on the class.
 */
package com.app.okxueche.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.app.okxueche.MyApplication;

public class DemoUtil {
    private static ProgressDialog mProgressDialog;

    // 用于显示加载状态；对话框属于创建它的界面，换了界面就新建一个
    public synchronized static void showProgressDialog(Context context, String title) {
        // The stored dialog's context is unwrapped with getBaseContext and compared by identity
        // with the caller's context; the cast requires that context to be a ContextWrapper.
        if (mProgressDialog == null || ((ContextWrapper) mProgressDialog.getContext()).getBaseContext() != context) {
            mProgressDialog = new ProgressDialog(context);
        }
        // With an empty title, a reused dialog keeps the title set by an earlier call.
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("加载中，请稍候...");
        mProgressDialog.show();
    }

    // 关闭显示加载状态
    public synchronized static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clearing the field makes the next showProgressDialog build a new dialog.
        mProgressDialog = null;
    }

    // 弹出"是/否"对话框，选"是"时回调
    public static void showAlertDialog(Context context, String title, final DialogCallback callback) {
        new AlertDialog.Builder(context).setTitle(title).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onPositive();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Choosing no only closes the dialog; the callback is not told.
                dialogInterface.dismiss();
            }
        }).show();
    }

    // 通用DialogCallback，用于showAlertDialog回调
    public interface DialogCallback {
        public void onPositive();
    }

    // 根据会话cid取对方的openId，符合条件时以当前用户id作为nickname
    public static String getNickname(String cid) {
        String nickname = null;
        try {
            AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
            if (null != authInfo) {
                // cid is split on ':' and the part that differs from the current user's openId is
                // taken as the peer; with own id 5 and cid "5:11", the peer is 11.
                String[] fromCids = cid.split(":");
                // 获取与自己聊天的人的openId
                Long openId = Long.parseLong(fromCids[0]) != authInfo.getOpenId() ? Long.parseLong(fromCids[0]) : Long
                        .parseLong(fromCids[1]);
                // With peer 11, (11-2)%9 is 0, so the nickname becomes the current user id; with
                // peer 1 the result is -1 and the nickname stays null. Parse failures are printed
                // and also give null.
                int index = (int) (openId - 2) % 9;
                if (index >= 0 && index < 9) {
                    nickname = "" + MyApplication.getUserId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickname;
    }
}
