/*
 * Delivers a download's result on the thread that drains the completion queue, then frees the
 * download's id. The report is skipped when FatApp.sessionCount no longer matches the value
 * captured when the task was built, but the id is unregistered in every case.
 */
package com.welletec.android.library;

class DownloadCompletion
implements Runnable
{
    DownloadCompletion(DownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        if (FatApp.sessionCount == this.task.generation)
        {
            if (this.task.completed)
            {
                int count = this.task.chunkLengths.size();
                int[] sizes = new int[count];
                byte[][] data = new byte[count][];
                if (data.length > 0)
                {
                    for (int i = 0; i < count; i++)
                    {
                        sizes[i] = ((Integer)this.task.chunkLengths.get(i)).intValue();
                    }
                    // toArray fills the exact-size array in place; each chunk is a 1024-byte
                    // buffer, and only its first sizes[i] bytes are valid.
                    data = (byte[][])this.task.chunks.toArray(data);
                }
                DownloadManager.downloadCompleted(this.task.downloadId, sizes, data);
            }
            else
            {
                DownloadManager.downloadFailed(this.task.downloadId);
            }
        }

        synchronized (this.task.manager.mDownloads)
        {
            this.task.manager.mDownloads.unregister(this.task.downloadId);
        }
    }

    final DownloadTask task;
}
