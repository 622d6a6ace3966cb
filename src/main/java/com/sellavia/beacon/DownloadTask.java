/*
 * Downloads the bytes at a fixed URL and hands them to a subclass that turns them into a result.
 * execute() holds a class-wide lock, so only one download runs at a time across all instances. It
 * asks isNeedLoad whether to fetch, then calls constructResult with the bytes, or with null when
 * nothing is fetched. The callback form runs the same steps in an AsyncTask on the supplied
 * executor, and onProgress is called after every chunk read.
 */
package com.sellavia.beacon;

import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;

public abstract class DownloadTask<T> {

    private static final Object lock = new Object();
    private Executor executor;
    /**
     * Read buffer of 32 KiB, also the largest progress step.
     */
    final int BUFFER_SIZE = 1024 * 32;
    private final String link;

    DownloadTask(Executor executor, String link) {
        this.executor = executor;
        this.link = link;
    }

    private long makeCall(String address, OutputStream output) throws IOException {
        URL url = new URL(address);
        URLConnection connection = url .openConnection();

        connection .connect();
        // getting file length
        long lengthOfFile = 0;
        // From API 24 on, the long getter keeps lengths above 2 GiB intact; either getter returns
        // -1 when the server sends no length, and that -1 is passed on as maxVal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lengthOfFile = connection.getContentLengthLong();
        } else {
            lengthOfFile = connection.getContentLength();
        }

        // input stream to read file
        InputStream input = url .openStream();

        byte[] data = new byte[BUFFER_SIZE];
        long total = 0;int count = input.read(data);
        // read returns -1 at end of stream, which ends the loop; a 0-byte read just loops again.
        while (count >= 0) {
            output.write(data, 0, count);
            total += count;
            onProgress(total, lengthOfFile);
            count = input.read(data);
        }

        // flushing output
        output.close();

        return total;
    }

    /**
     * Buffers the whole body in memory and closes the input even when a read fails.
     */
    private byte[] makeCall(String address) throws IOException {
        URL url = new URL(address);
        URLConnection connection = url .openConnection();

        connection .connect();
        // getting file length
        long lengthOfFile = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lengthOfFile = connection.getContentLengthLong();
        } else {
            lengthOfFile = connection.getContentLength();
        }

        // input stream to read file
        InputStream input = connection.getInputStream();

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

        byte[] data = new byte[BUFFER_SIZE];
        try {
            long total = 0;int count = input.read(data);
            while (count >= 0) {
                arrayOutputStream.write(data, 0, count);
                total += count;
                // Reports the running total: with full reads, a 40000-byte body reports 32768 and
                // then 40000.
                onProgress(total, lengthOfFile);
                count = input.read(data);
            }
        } finally {
            input.close();
        }

        // flushing output
        arrayOutputStream.close();

        return arrayOutputStream.toByteArray();
    }

    public T execute() throws Exception {
        // The lock is static, so all instances and subclasses share it.
        synchronized (lock) {
            if (isNeedLoad()) {
                final byte[] data = makeCall(link);
                return constructResult(data);
            } else {
                // Subclasses must accept null here, meaning no download took place.
                return constructResult(null);
            }
        }
    }

    /**
     * Errors reach cb.error on the background thread. success runs on the main thread only for a
     * non-null result, and exceptions thrown inside it are printed, not rethrown.
     */
    public void execute(final AsyncDownloadResult<T> cb) {
        AsyncTask<Void, Void, T> tAsyncTask= new AsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return DownloadTask.this.execute();
                } catch (Exception e) {
                    // After an error the task yields null, so onPostExecute skips success.
                    cb.error(e, DownloadTask.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(T t) {
                super.onPostExecute(t);
                if (t != null) {
                    try {
                        cb.success(t, DownloadTask.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        tAsyncTask .executeOnExecutor(executor);
    }

    protected abstract T constructResult(byte[] data) throws Exception;

    /**
     * Called on the downloading thread, not the main thread, with maxVal -1 when the length is
     * unknown.
     */
    protected abstract Void onProgress(Long progress, Long maxVal);

    protected abstract boolean isNeedLoad();
}
