// Stand-in for the downloader library's SimpleDListener: told of a download's start, progress, end and failure (on the download's thread).
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public class SimpleDListener {

    public void onStart(String fileName, String realUrl, int fileLength) {
    }

    /** progress: bytes on disk so far; fileLength: the whole file's size. */
    public void onProgress(int progress, long fileLength) {
    }

    public void onFinish(File file) {
    }

    public void onError(int status, String error) {
    }
}
