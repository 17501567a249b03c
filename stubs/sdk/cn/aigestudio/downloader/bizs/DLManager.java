// Stand-in for the downloader library's DLManager: downloads a URL over HttpURLConnection into a folder on worker threads, going on from a partly downloaded file.
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DLManager {
    private static DLManager instance;

    private final ThreadPoolExecutor pool =
            new ThreadPoolExecutor(2, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /** The URLs queued or downloading, each with the token of its current start. */
    private final Map<String, Object> tasks = new ConcurrentHashMap<String, Object>();

    private DLManager() {
        pool.allowCoreThreadTimeOut(true);
    }

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /** How many downloads run at once; the rest wait. */
    public DLManager setMaxTask(int maxTask) {
        pool.setCorePoolSize(maxTask);
        return this;
    }

    public boolean isDownload(String url) {
        return tasks.containsKey(url);
    }

    /** Stops the download after its current block; the part on disk stays for the next start. */
    public void dlStop(String url) {
        tasks.remove(url);
    }

    /**
     * Downloads url into dir as name, or, when name is null, as the last part of the URL's path.
     * headers: request headers (none given by the callers, so not applied).
     */
    public void dlStart(final String url, final String dir, final String name, List<?> headers,
                        final SimpleDListener listener) {
        final Object token = new Object();
        if (tasks.putIfAbsent(url, token) != null) {
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, dir, name, listener, token);
                } catch (Exception e) {
                    if (tasks.remove(url, token)) {
                        listener.onError(-1, e.toString());
                    }
                }
            }
        });
    }

    private void download(String url, String dir, String name, SimpleDListener listener, Object token)
            throws Exception {
        if (tasks.get(url) != token) {
            return;
        }
        URL source = new URL(url);
        String path = source.getPath();
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name != null ? name : path.substring(path.lastIndexOf('/') + 1));
        long done = file.length();
        HttpURLConnection conn = (HttpURLConnection) source.openConnection();
        if (done > 0) {
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            if (tasks.remove(url, token)) {
                listener.onError(code, conn.getResponseMessage());
            }
            return;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            done = 0;
        }
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : done + length;
        listener.onStart(file.getName(), conn.getURL().toString(), (int) total);
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, done > 0);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (tasks.get(url) == token && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                listener.onProgress((int) done, total);
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (tasks.remove(url, token)) {
            listener.onFinish(file);
        }
    }
}
