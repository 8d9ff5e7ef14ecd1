/*
 * Performs one HTTP request on its own thread and collects the response body as a list of chunks.
 * start spawns a DownloadWorker, which calls downloadData and then finish; cancel interrupts the
 * thread instead. finish and cancel are both synchronized and both clear thread, so only the first
 * of them posts a DownloadCompletion. That completion goes to FatApp.deferredTasks with a drain
 * request when start ran on the main thread, and to FatApp.mainTasks otherwise.
 */
package com.welletec.android.library;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*package*/ class DownloadTask {

    final DownloadManager manager; //the download manager
    int downloadId;             //the id used in this download

    //network
    URL url;                    //the URL to download

    //thread
    Thread thread;              //the thread doing the download
    ArrayList chunkLengths;     //array of the lengths of the chunks (array of Integers)
    ArrayList chunks;           //array of the chunks (array of byte arrays)
    int generation;             //the generation of the application when the download started
    boolean completed;          //did we finish?
    boolean mainThread;         //was the download started on the main thread?

    String method;
    String cookie;
    String contentType;
    String body;

    DownloadTask(DownloadManager owner) {
        this.manager = owner;
        this.thread = null;
        this.chunkLengths = new ArrayList();
        this.chunks = new ArrayList();
        this.generation = FatApp.sessionCount;
        this.completed = false;
        this.mainThread = false;
        this.method = null;
        this.cookie = null;
        this.contentType = null;
        this.body = null;

    }

    final void downloadData() throws IOException
    {
        // The User-Agent becomes the app name, a slash, and the platform's http.agent value.
        String userAgent = System.getProperty("http.agent");
        HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
        connection.setRequestProperty("User-Agent", FatApp.appName + "/" + userAgent);
        if(this.cookie!=null) connection.setRequestProperty("Cookie", this.cookie);
        if(this.contentType!=null) connection.setRequestProperty("Content-Type", this.contentType);
        if(this.body!=null)
        {
            connection.setDoOutput(true);
            // The fixed length must equal the number of bytes written below, so both places use
            // the UTF-8 encoding of the body.
            connection.setFixedLengthStreamingMode(this.body.getBytes("UTF8").length);
        }
        if(this.method!=null) connection.setRequestMethod(this.method);

        if(this.body!=null)
        {
            OutputStream os = connection.getOutputStream();
            os.write(this.body.getBytes("UTF8"));
            os.close();
        }

        // getInputStream throws IOException on connection failures and HTTP error statuses, which
        // leaves completed false.
        InputStream stream = new BufferedInputStream(connection.getInputStream(), 8192);

        try
        {
            for (;;)
            {
                // Each read gets a fresh buffer because every buffer is kept as a chunk, and the
                // recorded size says how much of it is filled. For example, a 2500-byte body might
                // give reads of 1024, 1024 and 452.
                byte[] buffer = new byte[1024];
                int size = stream.read(buffer);
                if (size < 0) break;
                this.chunkLengths.add(Integer.valueOf(size));
                this.chunks.add(buffer);
            }
        }
        finally
        {
            // The stream is closed even when a read throws; the exception still propagates to the
            // worker.
            stream.close();
        }
    }

    final synchronized void finish()
    {
        // A null thread means cancel has already posted the completion.
        if (this.thread != null)
        {
            this.thread = null;
            this.postCompletion();
        }
    }

    private void postCompletion()
    {
        Runnable r = new DownloadCompletion(this);
        if (this.mainThread){
            FatApp.deferredTasks.add(r);
            FatApp.backgroundRunner.requestDrain();
        }
        else
        {
            FatApp.mainTasks.add(r);
        }
    }

    public synchronized void start(){

        // Records whether the caller is the main thread, which decides the queue that receives the
        // completion.
        this.mainThread = FatApp.mainThread == Thread.currentThread();

        this.thread = new Thread(new DownloadWorker(this));
        this.thread.start();
    }

    public synchronized void cancel(){
        if (this.thread != null)
        {
            this.thread.interrupt();
            this.thread = null;
            this.postCompletion();
        }
    }

}
