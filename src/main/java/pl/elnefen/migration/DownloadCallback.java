/*
 * Callback for a download of type T: receives the result, progress codes with a percentage,
 * network info on request, and a finish signal.
 */
package pl.elnefen.migration;

import android.net.NetworkInfo;

public interface DownloadCallback<T> {
    interface Progress {
        int ERROR = -1;
        int CONNECT_SUCCESS = 0;
        int GET_INPUT_STREAM_SUCCESS = 1;
        int PROCESS_INPUT_STREAM_IN_PROGRESS = 2;
        int PROCESS_INPUT_STREAM_SUCCESS = 3;
    }

    void updateFromDownload(T result);
    NetworkInfo getActiveNetworkInfo();
    void onProgressUpdate(int progressCode, int percentComplete);
    void finishDownloading();
}
