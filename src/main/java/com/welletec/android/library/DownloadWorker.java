/*
 * Runs a download on the worker thread and marks it completed only when downloadData returns
 * normally; finish is called on every path out of run.
 */
package com.welletec.android.library;

import java.io.IOException;

class DownloadWorker
implements Runnable
{
    DownloadWorker(DownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        try
        {
            this.task.downloadData();
            this.task.completed = true;
        }
        catch (IOException e)
        {
        }
        finally
        {
            this.task.finish();
        }
    }

    final DownloadTask task;
}
