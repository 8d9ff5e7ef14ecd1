/*
 * Runs HTTP requests for native code and lets it cancel them by id. startDownload fills a
 * DownloadTask, registers it in mDownloads to obtain its id, then starts it; cancelDownload looks
 * that id up under the same lock. downloadCompleted and downloadFailed are the native entry points
 * that take the id.
 */
package com.welletec.android.library;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP downloads for native code. Each running DownloadTask is registered under its id until its
 * completion has run.
 */
public class DownloadManager
{
    final IdRegistry mDownloads = new IdRegistry();

    /**
     * method, cookie, contentType and body may be null. Returns the id the result is reported with.
     */
    @NativeUse
    int startDownload(String url, String method, String cookie, String contentType, String body)
        throws MalformedURLException
    {
        DownloadTask task = new DownloadTask(this);
        // A malformed url throws here, before anything is registered, so no id is used up.
        task.url = new URL(url);
        task.method = method;
        task.cookie = cookie;
        task.contentType = contentType;
        task.body = body;
        // The id is assigned before start(), so the task already holds it once it runs.
        synchronized (mDownloads)
        {
            task.downloadId = mDownloads.register(task);
        }
        task.start();
        return task.downloadId;
    }

    /**
     * An id whose completion has already run is no longer registered and is ignored.
     */
    @NativeUse
    void cancelDownload(int id)
    {
        DownloadTask task;
        synchronized (mDownloads)
        {
            task = (DownloadTask)mDownloads.get(id);
        }
        if (task != null) task.cancel();
    }

    static native void downloadCompleted(int id, int[] sizes, byte[][] data);
    static native void downloadFailed(int id);
}
