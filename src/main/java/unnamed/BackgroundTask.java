package unnamed;

import android.os.AsyncTask;

/**
 * Runs DataLoader.prepare() off the main thread and then tells the callback on the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {

    public interface TaskCallback {
        void onTaskComplete();
    }

    private DataLoader dataLoader;
    private TaskCallback callback;

    public BackgroundTask(DataLoader dataLoader, TaskCallback callback) {
        this.dataLoader = dataLoader;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        dataLoader.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onTaskComplete();
    }
}
