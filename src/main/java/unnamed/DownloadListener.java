package unnamed;

/**
 * Events of a DownloadTask, all delivered on the main thread.
 */
public interface DownloadListener {

    void onPreDownload(DownloadTask download);

    void onUpdate(DownloadTask download);

    void onFinish(DownloadTask download);

    void onError(DownloadTask download, Throwable error);
}
