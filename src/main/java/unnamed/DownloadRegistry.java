package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the running downloads, keyed by download id. DownloadTask writes the byte counts from
 * its worker thread.
 */
public class DownloadRegistry {

    /** Bytes at the last progress update. */
    public static final Map<Long, Long> lastBytes = new ConcurrentHashMap<Long, Long>();
    public static final Map<Long, Long> downloadedBytes = new ConcurrentHashMap<Long, Long>();
    /** Total size, once the server or the finished file tells it. */
    public static final Map<Long, Long> fileSizes = new ConcurrentHashMap<Long, Long>();
    public static final Map<Long, Integer> progressPercents = new ConcurrentHashMap<Long, Integer>();
    public static final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();

    public static void removeDownload(long id) {
        lastBytes.remove(id);
        downloadedBytes.remove(id);
        fileSizes.remove(id);
        progressPercents.remove(id);
        tasks.remove(id);
    }
}
