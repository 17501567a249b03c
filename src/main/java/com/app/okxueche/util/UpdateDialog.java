/*
 * Shows the offer built from an update-check response and, on acceptance, fetches the new package
 * on a background thread, saves it and hands it to the system installer. Only the dialog runs on
 * the caller's thread.
 */
package com.app.okxueche.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The new-version dialog of the update check. "立即更新" downloads the package to okxueche.apk (in
 * external storage, else the files directory: where MainActivity.removeAPK later deletes it) and
 * opens the installer; "以后再说" closes the dialog.
 */
public class UpdateDialog {

    public static void showUpdateVersionDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context stays valid after the screen that showed the
                        // dialog is closed, and the download thread keeps using it.
                        download(context.getApplicationContext(), response.path);
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }

    private static void download(final Context context, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole package is held in memory; a failed or non-200 fetch gives null, and
                // the thread ends quietly with no file written.
                byte[] apk = ByteArrayHttpClient.get(path);
                if (apk == null)
                    return;
                // With no mounted external storage the files directory is used, and an earlier
                // okxueche.apk there is overwritten.
                File file = new File(AppUtil.existSDCard() ? Environment.getExternalStorageDirectory() : context.getFilesDir(),
                        "okxueche.apk");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(apk);
                    out.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // The flag is required because an application context, not an activity, starts
                    // the installer.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
