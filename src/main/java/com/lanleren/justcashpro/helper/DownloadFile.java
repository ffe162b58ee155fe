/*
 * An AsyncTask that streams an HTTP response into a fixed file on external storage on a background
 * thread, then maps the outcome to DownloadResult callbacks on the main thread. The URL comes from
 * the constructor, and the arguments passed to execute are not read. Progress is published once
 * per 4 KB chunk, as a percentage, when the server sends a length.
 */
package com.lanleren.justcashpro.helper;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to <external storage>/.Temp/.audio/justcash.mp3, reporting percent done. The
 * DownloadResult is called on the main thread; a cancelled download reports nothing more.
 */
public class DownloadFile extends AsyncTask<String, Integer, Integer> {

    /**
     * These two codes are the Integer result that carries the outcome to onPostExecute.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 0;

    private final String url;
    private final DownloadResult result;

    public DownloadFile(String url, DownloadResult result) {
        this.url = url;
        this.result = result;
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            // Any status other than 200 fails before any file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILURE;
            }
            // This is -1 when the server sends no length, and in that case progress is never
            // published.
            int fileLength = connection.getContentLength();

            File dir = new File(Environment.getExternalStorageDirectory() + "/.Temp/.audio");
            // The result of mkdirs is ignored; if the directory cannot be made, the
            // FileOutputStream below throws and the task reports failure through the catch.
            dir.mkdirs();
            input = connection.getInputStream();
            // Overwrites any earlier download at the same path.
            output = new FileOutputStream(new File(dir, "justcash.mp3"));

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per chunk, so a cancel takes effect within one read; the partly
                // written file is not deleted.
                if (isCancelled()) {
                    return RESULT_FAILURE;
                }
                total += count;
                output.write(data, 0, count);
                if (fileLength > 0) {
                    // total is a long so that total * 100 does not overflow int. Example:
                    // 1,048,576 of 2,097,152 bytes publishes 50.
                    publishProgress((int) (total * 100 / fileLength));
                }
            }
            return RESULT_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_FAILURE;
        } finally {
            // This block runs on every exit, including the early returns above, so streams are
            // closed and the connection is dropped in each case.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        result.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // integer is unboxed here; it is never null because every path of doInBackground returns
        // one of the two codes.
        if (integer == RESULT_SUCCESS) {
            result.onSuccess();
        } else {
            result.onFailure();
        }
    }

    public interface DownloadResult {
        void onProgressUpdate(int progress);

        void onSuccess();

        void onFailure();
    }
}
