package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into filePath/fileName. The data is written to "fileName.download" first and
 * renamed once it is complete; a failed download deletes that file. An answer outside 2xx fails
 * with "http error code: NNN". Byte counts and percent go to DownloadRegistry under the id.
 */
public class DownloadTask extends AsyncTask<Void, Void, Throwable> {

    private static final int TIMEOUT = 30000;
    private static final int MAX_REDIRECTS = 5;
    /** Bytes between two progress updates. */
    private static final long UPDATE_STEP = 64 * 1024;

    private long id;
    private URL url;
    private String fileName;
    private String filePath;
    private String extension;
    private String outputExtension;
    private DownloadListener listener;
    private long fileSize = -1;

    /**
     * The context and the last flag are not used: the only caller passes its application context
     * and false, and nothing tells what the flag would change.
     */
    public DownloadTask(Context context, long id, String url, String fileName, String filePath,
                        String extension, String outputExtension, DownloadListener listener,
                        boolean flag) throws MalformedURLException {
        this.id = id;
        this.url = new URL(url);
        this.fileName = fileName;
        this.filePath = filePath;
        this.extension = extension;
        this.outputExtension = outputExtension;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    /** The directory the file is written to. */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /** The size the server announced, the size of the finished file, or -1 if unknown. */
    public long getFileSize() {
        return fileSize;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreDownload(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        File dir = new File(filePath);
        File temp = new File(dir, fileName + ".download");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = connect(url);
            fileSize = connection.getContentLength();
            if (fileSize > 0)
                DownloadRegistry.fileSizes.put(id, fileSize);

            dir.mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                DownloadRegistry.downloadedBytes.put(id, done);
                Long last = DownloadRegistry.lastBytes.get(id);
                if (last == null || done - last >= UPDATE_STEP)
                    report(done);
            }
            out.close();
            out = null;

            fileSize = done;
            DownloadRegistry.fileSizes.put(id, done);
            report(done);
            if (!temp.renameTo(new File(dir, fileName)))
                throw new IOException("unable to rename " + temp);
            return null;
        } catch (Exception e) {
            AppConfig.log("download " + id + " failed: " + e);
            closeQuietly(out);
            out = null;
            temp.delete();
            return e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null)
                connection.disconnect();
        }
    }

    private void report(long done) {
        DownloadRegistry.lastBytes.put(id, done);
        if (fileSize > 0)
            DownloadRegistry.progressPercents.put(id, (int) (done * 100 / fileSize));
        publishProgress();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        listener.onUpdate(this);
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null)
            listener.onFinish(this);
        else
            listener.onError(this, error);
    }

    /**
     * Opens a GET, following redirects, also between http and https.
     */
    private static HttpURLConnection connect(URL url) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                connection.disconnect();
                url = new URL(url, location);
            } else if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("http error code: " + code);
            } else {
                return connection;
            }
        }
        throw new IOException("too many redirects");
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with this stream
        }
    }
}
