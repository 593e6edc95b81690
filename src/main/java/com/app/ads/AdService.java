/*
 * Handles queued intents on the IntentService worker thread, choosing the work by the string extra
 * "type". "do_get_subscribe" always fetches the app list, "do_get_apps" broadcasts the cached list
 * and then refetches it when it is stale, and "do_post_support" posts a form. Results go out as
 * local broadcasts that reuse the caller's action, with an int "type": 26 with a parsed app list,
 * 25 with the raw support response, and 9 on a network error. The list JSON is cached in the
 * default shared preferences under the action plus "data". onCreate builds the queue, headers and
 * retry policy that both request kinds share.
 */
package com.app.ads;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdsHelper;
import android.support.v4.content.LocalBroadcastManager;
import com.android.volley.DefaultRetryPolicy;
import unnamed.ImageHelper;
import unnamed.Logger;
import unnamed.PrefsStore;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import unnamed.StringRequest;
import unnamed.VolleyManager;

public class AdService extends IntentService {

	public AdService() {
		super("ApplicationService");
	}

	Context context;
	Handler handler;
	RequestQueue requestQueue;
	Map<String, String> headers;
	RetryPolicy retryPolicy;
	SharedPreferences prefs;
	

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		context = getApplicationContext();
		requestQueue = VolleyManager.getInstance(context).getRequestQueue();
		headers = new HashMap<String, String>();
		headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");
		// In Volley's DefaultRetryPolicy this is a 10-second first timeout and up to two retries;
		// a multiplier of 1.0 doubles the timeout on each retry (10 s, 20 s, 40 s).
		retryPolicy = new DefaultRetryPolicy(10 * 1000, 2, 1.0F);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Intents without "type" are dropped; the three checks below are separate ifs, but a given
		// type string matches at most one of them.
		if (intent == null || !intent.hasExtra("type"))
			return;
			Logger.log("Application Service " + intent.getStringExtra("type"));
	
		if (intent.getStringExtra("type").equals("do_get_subscribe"))
			{
				 requestApps(getApplicationContext(), intent);
			}
		
		if (intent.getStringExtra("type").equals("do_get_apps"))
		{	
			
			// For the action "ad_axtion" the key is "ad_axtiondata". When nothing is stored, "{}"
			// has no "apps" array, so parseApps returns an empty list and an empty broadcast still
			// goes out.
			final String res = prefs.getString(intent.getAction() + "data", "{}");
            final Intent i = new Intent();
            i.setAction(intent.getAction());
            i.putExtra("type", 26);
            i.putExtra("data", parseApps(res));
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            
			long currentTime = System.currentTimeMillis();
			// When no last_date is stored, the default equals currentTime, so the first call ever
			// takes the else branch and fetches at once.
			long latestfetchtime = PrefsStore.getInstance(getApplicationContext()).getLong("last_date", currentTime);

			Logger.log("current tile " + currentTime + "last time" + latestfetchtime);

			// fetch the list again only when more than one day has passed since the last fetch
			
			if ((currentTime != latestfetchtime) && !res.equals("{}")) {
				if (ImageHelper.daysBetween(latestfetchtime, System.currentTimeMillis()) > 1) {
					// The time is saved before the request is queued, so a failed request is not
					// repeated by this branch until the interval passes again.
					PrefsStore.getInstance(getApplicationContext()).putLong("last_date", System.currentTimeMillis());
					requestApps(getApplicationContext(), intent);
				}
			} else {
				PrefsStore.getInstance(getApplicationContext()).putLong("last_date", System.currentTimeMillis());
				requestApps(getApplicationContext(), intent);
			}
         		
		}
		
		if (intent.getStringExtra("type").equals("do_post_support"))
		{
			postSupport(getApplicationContext(),intent);
		}
					
	}
	
	private void requestApps(final Context context, final Intent intent){

		try {

			// The URL comes from the intent's "url" extra.
			StringRequest myReq = new StringRequest(Request.Method.GET, intent.getStringExtra("url"), 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The raw body is stored, using commit so the write finishes before
							// parsing, and the next "do_get_apps" reads it back even if parsing
							// below fails.
							prefs.edit().putString(intent.getAction() + "data", response).commit();
							try {
								
								Intent i = new Intent();
								i.setAction(intent.getAction());
								i.putExtra("type", 26);
								i.putExtra("data", parseApps(response));
								LocalBroadcastManager.getInstance(context).sendBroadcast(i);
								
							} catch (Exception e) {
								Logger.log("exception in response " + e.toString());
							}

						}
					},
					
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError err) {
							
							final Intent i = new Intent();
							i.setAction(intent.getAction());
							// The error broadcast carries no data extra, only the type.
							i.putExtra("type", 9);
							LocalBroadcastManager.getInstance(context).sendBroadcast(i);
							Logger.log("ERROR", "error => " + err.toString());
						}

					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					// Every list request returns the same headers map built in onCreate.
					return headers;
				}
				
				// Any policy set from outside is replaced by retryPolicy.
				@Override
				public Request<?> setRetryPolicy(RetryPolicy policy)
				{
					return super.setRetryPolicy(retryPolicy);
				}
			};


			requestQueue.add(myReq);
			requestQueue.start();

		} catch (Exception ignored) {
		}
	}
	
	private void postSupport(final Context context, final Intent intent) {

		try {

			StringRequest postRequest = new StringRequest(Request.Method.POST, intent.getStringExtra("url"), 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							
							try {
								
								Intent i = new Intent();
								i.setAction(intent.getAction());
								// The support response is forwarded as the raw string without
								// parsing.
								i.putExtra("type", 25);
								i.putExtra("data", response);
							    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

							} catch (Exception e) {
								Logger.log("exception in response " + e.toString());
							}

						}
					},
					
					
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError err) {
							
							Intent i = new Intent();
							i.setAction(intent.getAction());
							i.putExtra("type", 9);
							LocalBroadcastManager.getInstance(context).sendBroadcast(i);
							Logger.log("ERROR", "error => " + err.toString());
						}

					}) {

				@Override 
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String,String>();
					headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");
					// Marks the body as a form; getParams below supplies the fields.
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					headers.put("Content-Disposition", "form-data");
					return headers;
				}
				
				@Override
				public Request<?> setRetryPolicy(RetryPolicy policy)
				{
					return super.setRetryPolicy(retryPolicy);
				}
				
				@Override
				 protected Map<String,String> getParams()
				     throws AuthFailureError
				 {
					 HashMap<String, String> map = null;
					 try{
						 // If the extra is missing, the null map makes the log call throw, and if
						 // it is another type, the cast throws; both are caught, and Volley sends
						 // no body when params are null.
						 map = (HashMap<String, String>) intent.getSerializableExtra("data");
						 Logger.log("hashmap "+map.toString());
					 }catch(Exception e){}
				      return map;
				}
			
			};

			requestQueue.add(postRequest);
			requestQueue.start();

		} catch (Exception ignored) {
		}

	}
	
	
	
	// Helpers
	private ArrayList<Apps> parseApps(String content) {
		// Each parse fills its own list, as the worker thread and the main thread both parse. If
		// the third entry lacks a key, the two parsed before it are returned, but they are not
		// saved or preloaded.
		ArrayList<Apps> apps = new ArrayList<Apps>();
		try {
			apps.clear();
			JSONObject mainObj = new JSONObject(content);

			// Input that is not JSON, or has no "apps" array, throws here, so an empty list comes
			// back and nothing is saved.
			JSONArray appsJsonArray = mainObj.getJSONArray("apps");

			for (int i = 0; i < appsJsonArray.length(); i++) {
				JSONObject app = appsJsonArray.getJSONObject(i);
				Apps item = new Apps();
				item.name = app.getString("app_name");
				item.pkg = app.getString("app_pkg");
				item.link = app.getString("app_link");
				item.type = app.getString("app_type");
				item.banner = app.getString("banner");
				item.adBanner = app.getString("ad_banner");
				item.description = app.getString("app_desc");
				item.logoLink = app.getString("logo_link");
				item.screenShots = new ArrayList<String>();
				// Each array is looked up again on every pass; a missing array throws just like a
				// missing string key.
				for (int j = 0; j < app.getJSONArray("screen_shots").length(); j++) {
					item.screenShots.add(app.getJSONArray("screen_shots").get(j).toString());
				}

				item.langCodes = new ArrayList<String>();
				for (int j = 0; j < app.getJSONArray("lang_code").length(); j++) {
					item.langCodes.add(app.getJSONArray("lang_code").get(j).toString());
				}

				item.langAppNames = new ArrayList<String>();
				for (int j = 0; j < app.getJSONArray("lang_app_name").length(); j++) {
					item.langAppNames.add(app.getJSONArray("lang_app_name").get(j).toString());
				}

				item.langAppDescs = new ArrayList<String>();
				for (int j = 0; j < app.getJSONArray("lang_app_desc").length(); j++) {
					item.langAppDescs.add(app.getJSONArray("lang_app_desc").get(j).toString());
				}

				// An entry is skipped when it is already in the list or its package is this app's
				// own.
				if (!apps.contains(item) && (!item.pkg.equals(getApplicationContext().getPackageName())))
					apps.add(item);
			}

			// Reached only when every entry parsed, so the saved list is always complete.
			AdsHelper.saveLocalApps(getApplicationContext(), apps);
			for (Apps app: apps) {
				// Backslashes are stripped before use; for example "a\/b.png" becomes "a/b.png",
				// and guessFileName takes "b.png" as the local file name.
				ImageHelper.preloadImage(app.banner.replace("\\", ""), URLUtil.guessFileName(app.banner.replace("\\", ""), null, null), getApplicationContext());
				ImageHelper.preloadImage(app.logoLink.replace("\\", ""), URLUtil.guessFileName(app.logoLink.replace("\\", ""), null, null), getApplicationContext());
			}


		} catch (Exception e) {
			Logger.log("exception update list"+e);
		}
		return apps;
	}

	
	
}
