/*
 * Sends an ACRA crash report to the configured form URI as an HTTP POST through the shared Volley
 * request queue. send flattens the report into string pairs with convertToStringMap and hands them
 * to postReport, which queues the request and returns at once. The server's answer or the network
 * error reaches only the listeners, which log it. So send never sees a failed delivery.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.lantelor.play.music.player.App;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * @see ReportSender that sends a report to a http server as a POST request. 
 */
public class HttpReportSender implements ReportSender {
	private Context context;

	public HttpReportSender(Context context) {
		this.context = context;
	}

	/**
	 * Send crash report to the specified HTTP URI.
	 */
	@Override
	public void send(final CrashReportData errorContent) throws ReportSenderException {
		try {
			String login = null;
			String password = null;

			Log.d(ACRA.LOG_TAG,"Connect to " + ACRA.getConfig().formUri());
			if (!TextUtils.isEmpty(ACRA.getConfig().formUriBasicAuthLogin())) {
				login = ACRA.getConfig().formUriBasicAuthLogin();
			}

			if (!TextUtils.isEmpty(ACRA.getConfig().formUriBasicAuthPassword())) {
				password = ACRA.getConfig().formUriBasicAuthPassword();
			}

			// Anything thrown while reading the config or converting the report is wrapped in
			// ReportSenderException. postReport swallows its own exceptions, so none of them
			// arrive here.
			postReport(ACRA.getConfig().formUri(), convertToStringMap(errorContent));
		} catch (Exception e) {
			throw new ReportSenderException("Error while sending report via Http", e);
		}
	}

	private void postReport(String reportUrl,final Map<String, String>params) {

		try {
			StringRequest req = new StringRequest(Request.Method.POST, reportUrl,
					new Response.Listener<String>() {		
				@Override
				public void onResponse(String response) {
					if (response != null) {
						AppConfig.log(ACRA.LOG_TAG,"Result = " + response);
						if(response.contains("OLD VERSION")){
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					AppConfig.log("ERROR","error => "+error.toString());

				}

			}

					) {

				//This is for Headers If You Needed
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError { 
					Map<String, String>headers =new HashMap<String, String>();
					headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");

					return headers;
				}
				@Override
				public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
					// Any policy passed in is discarded and replaced by a 10000 ms timeout, 2
					// retries and a backoff multiplier of 1.0, so at most three attempts are made.
					return super.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
				}

				// POST parameters
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					// The params are copied into a fresh map on each call. If copying throws, an
					// empty map is posted instead.
					Map<String, String> copy = new HashMap<String, String>();
					try{
						copy.putAll(params);
					} catch (Exception e) {
					}

					return copy;
				}	
			};

			RequestManager.getInstance(App.appContext).getRequestQueue().add(req);
			// start() is called after each add, so the queue's dispatchers are running even if
			// nothing else has started them.
			RequestManager.getInstance(App.appContext).getRequestQueue().start();
		} catch (Exception e) {
		}
	}

	/**
	 * Each key and value becomes a string through toString, and a null value becomes an empty
	 * string. For example, a key whose value is null is posted as that key with "". Keys with the
	 * same string form collapse into one entry, and the last one iterated wins.
	 */
	private Map<String,String> convertToStringMap(final Map<?,?> parameters)
			throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		final Iterator<?> iKeys = parameters.keySet().iterator();
		while (iKeys.hasNext()) {
			final Object key = iKeys.next();
			Object valueObject = parameters.get(key);
			if(valueObject == null) valueObject = "";
			final String val = valueObject.toString();
			params.put(key.toString(),val);
		}
		return params;
	}
}
