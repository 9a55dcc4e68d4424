/*
 * Downloads one URL into a local file on an AsyncTask background thread, switching to a fallback
 * URL when the primary does not answer with a 2xx status. The result reaches a weakly held
 * listener on the UI thread through onPostExecute: onSuccess with the file, or onError with
 * lastResponseCode. The execute arguments are ignored; the URLs and target file come from the
 * constructor.
 */
package com.raltetra.fyngeez.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<Object, Void, Boolean> {
    final String url;
    final String fallbackUrl;
    final File file;
    /**
     * Held weakly, so a listener collected before the download ends simply gets no callback.
     */
    WeakReference<DownloadListener> listener = null;
    /**
     * Set in doInBackground and read in onPostExecute; it is 0 when the primary threw and the
     * fallback failed too, but a primary 404 followed by an unreachable fallback still reports
     * 404.
     */
    private int lastResponseCode;
    private boolean done;

    public FileDownloadTask(String url, String fallbackUrl, File file, DownloadListener downloadListener) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.file = file;
        this.done = false;
        listener = new WeakReference<DownloadListener>(downloadListener);
    }

    @Override
    protected Boolean doInBackground(Object[] data) {

        try {
            URL primary = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) primary.openConnection();
            connection.setInstanceFollowRedirects(true);
            // Any 2xx from the primary URL is accepted and its body is streamed; redirects are
            // followed on this connection only, and one left unfollowed (such as http to https),
            // like a server that cannot be reached, sends the download to the fallback.
            try {
                lastResponseCode = connection.getResponseCode();
            } catch (IOException e) {
                lastResponseCode = 0;
            }
            if (!(lastResponseCode >= 200 && lastResponseCode < 300)) {
                connection.disconnect();
                connection = (HttpURLConnection) new URL(fallbackUrl).openConnection();
                lastResponseCode = connection.getResponseCode();
                // Unlike the primary, the fallback must answer exactly 200; a fallback 204 ends
                // the task with onError(204).
                if (lastResponseCode != 200) {
                    return false;
                }
            }
            // The file is opened before the body stream, so a failure in getInputStream leaves an
            // empty file that the IOException handler deletes.
            try (FileOutputStream output = new FileOutputStream(file);
                 InputStream stream = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = stream.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // No partly written file is left behind.
            file.delete();
            return false;
        }


        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null && listener.get() != null) {
            if (success) {
                listener.get().onSuccess(file);
            } else {
                listener.get().onError(lastResponseCode);
            }
        }
    }


    public interface DownloadListener {

        void onSuccess(File file);

        void onError(int lastResponseCode);
    }
}
