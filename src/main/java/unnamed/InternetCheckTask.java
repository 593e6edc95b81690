/*
 * Checks internet reachability off the main thread. doInBackground first asks NetworkChecker for a
 * network, then connects over HTTP to the address AppConfig.outsideHost returns, and counts only a
 * 200 response as connected. onPostExecute stores the result and delivers it on the main thread by
 * casting the constructor's context to OnConnectionCheckedListener. That context must implement
 * the listener, or a ClassCastException follows.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
    public interface OnConnectionCheckedListener{
        public void onConnectionChecked(Boolean result);
    }

    /**
     * Holds the last delivered result; it stays false until onPostExecute runs.
     */
    boolean result;
    Context context;
    public InternetCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isConnected = false;

        // Without a network no request is made and the result stays false.
        if (new NetworkChecker(context).isConnected()) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(AppConfig.outsideHost("http://www.google.com")).openConnection());
                urlConnection.setRequestProperty("User-Agent", "Test");
                urlConnection.setRequestProperty("Connection", "close");
                // Only the connect step is limited to 7 seconds; no read timeout is set.
                urlConnection.setConnectTimeout(7000);
                urlConnection.connect();
                isConnected = (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
                urlConnection.disconnect();
            } catch (IOException e) {
                AppConfig.log("Error checking internet connection");
                isConnected = false;
            }
        }
        return isConnected;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.result = result;
        // The context passed in is expected to implement the listener
        ((OnConnectionCheckedListener)context).onConnectionChecked(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
