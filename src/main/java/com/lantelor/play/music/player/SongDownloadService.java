/*
 * Runs network searches requested by start intents and reports the outcome through local
 * broadcasts. handleIntent picks one or more of four Volley GET requests from the intent's "type"
 * string extra; "search_chart_type" starts both a track search and an explore request. Responses
 * are parsed from JSON and mapped with Gson into Tracks, PlayLists or Suggestion objects, then
 * broadcast with an int "type" extra of 11 when a response was handled and 12 on a network
 * failure, or on a parse failure in the explore path, on an action that depends on the request
 * path. Each completed path calls stopSelf. The tracks and playLists fields are replaced on each
 * parse, and their new lists are what the broadcasts carry.
 */
package com.lantelor.play.music.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.model.Suggestion;
import com.lantelor.play.music.player.model.Tracks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import unnamed.RequestManager;
import com.android.volley.Response;
import unnamed.SoundCloudUrls;
import unnamed.StringRequest;
import android.support.v4.content.LocalBroadcastManager;

public class SongDownloadService extends Service {
	
	/**
	 * Replaced by parseTracks and handleTrackResults on every call; the list broadcast by those
	 * paths is this field's current value.
	 */
	ArrayList<Tracks> tracks;
	ArrayList<PlayLists> playLists;
	Map<String, String> requestHeaders;
	DefaultRetryPolicy retryPolicy;
	
	
	String browserKey = "key=YOUR_BROWSER_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		tracks = new ArrayList<Tracks>();
		playLists = new ArrayList<PlayLists>();
		requestHeaders = new HashMap<String, String>();
		requestHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36"); 
		retryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Service's default onStartCommand is what forwards to onStart; since onStartCommand is
	 * overridden below without calling super, start intents reach handleIntent through
	 * onStartCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// Not sticky: the system does not recreate the service after its process is killed unless
		// start intents are pending, so handleIntent never receives a null intent from such a
		// restart.
		return START_NOT_STICKY;
	}
	
	protected void handleIntent(Intent intent) 
	{
		AppConfig.log("intent received for downloading"+ intent.hasExtra("type"));
		// Intents without a "type" extra are ignored; the checks below are independent ifs, so one
		// type value can enter more than one block.
		if (intent.hasExtra("type"))
		{
			if(intent.getStringExtra("type").equals("suggestion_download"))
			{
				// For suggestions "data" holds raw query text, which encodeQuery turns into a URL;
				// a null result means encoding failed and no request is sent.
				String url = encodeQuery(intent.getStringExtra("data"));
				AppConfig.log(url);
				if(url!=null)
				requestSuggestionDownload(url);
				
			}
			// The chart type matches here and again in the explore block below, so one chart
			// intent produces a track search broadcast and an explore broadcast.
			if(intent.getStringExtra("type").equals("search_chart_type")
					||intent.getStringExtra("type").equals("search_track_type"))
			{
				// For these types "data" is already a complete URL and is requested as given.
				String url = intent.getStringExtra("data");
				AppConfig.log("url"+url);
				requestTrackSearch(url);

			}
			
			if(intent.getStringExtra("type").equals("search_playlist_type"))
			{
				String url = intent.getStringExtra("data");
				AppConfig.log("url"+url);
				requestPlaylistSearch(url);

			}
			
			
			if(intent.getStringExtra("type").equals("search_explore_type")
					|| intent.getStringExtra("type").equals("search_chart_type"))
			{
				String url = intent.getStringExtra("data");
				AppConfig.log("url"+url);
				requestExploreResults(url, intent);

			}
		}
	}
	/**
	 * Replies on the starting intent's own action, so the caller decides which receiver gets the
	 * result; success carries the parsed track list under "data".
	 */
	private void requestExploreResults(String url, final Intent startIntent) {

		try{
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AppConfig.log("Response", response);
							// If parsing throws, the failure is broadcast as type 12 and the
							// service stops.
							try{
								Intent intent = new Intent();
								intent.setAction(startIntent.getAction());
								intent.putExtra("type", 11);
								// parseJsonArray returns null for an unrecognised body, and
								// parseTracks then yields an empty list, so type 11 is still sent
								// with empty data.
								intent.putExtra("data", parseTracks(parseJsonArray(response)));
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
								stopSelf();
							}
							catch (Exception e) {
								AppConfig.log("exception in response "+e.toString());
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(startIntent.getAction()).putExtra("type", 12));
								stopSelf();

							}


						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Intent intent = new Intent();
							intent.setAction(startIntent.getAction());
							// Failure is 12 and success 11, as on the other request paths.
							intent.putExtra("type", 12);	
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							AppConfig.log("ERROR", "error => " + error.toString());
							stopSelf();

						}
					}

					){

				@Override
				public com.android.volley.Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
					return super.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
				}

			};
			// The request goes onto the queue held by the RequestManager singleton, shared with
			// the other request paths.
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().start();

		}
		catch (Exception e) {
		}
	
	}
	
	/**
	 * Suggestions are always reported on the fixed "suggestion_download_action" action, whatever
	 * action the start intent had.
	 */
	private void requestSuggestionDownload(String url) {


		try{
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Intent intent = new Intent();
							intent.setAction("suggestion_download_action");
							intent.putExtra("type", 11);
							// parseSuggestions catches JSON errors itself, so a malformed body
							// still broadcasts type 11 with whatever suggestions were read,
							// possibly none.
							intent.putExtra("data", parseSuggestions(response));
							LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
							stopSelf();


						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Intent intent = new Intent();
							intent.setAction("suggestion_download_action");
							intent.putExtra("type", 12);
							LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
							AppConfig.log("ERROR", "error => " + error.toString());
							stopSelf();

						}
					}

					){

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("User-Agent","Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36" );
					return params;
				}

				@Override
				public com.android.volley.Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
					return super.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
				}

			};
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().start();

		}
		catch (Exception e) {
		}

	}
	
	private void requestTrackSearch(String url) {

		try{
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							// Parsing and broadcasting both happen in handleTrackResults, which
							// also stops the service.
							handleTrackResults(parseJsonArray(response));

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Intent intent = new Intent();
							// Uses the same action as handleTrackResults, so one receiver gets
							// type 11 on success and type 12 here.
							intent.setAction("com.radicallabs.download.activities.SearchFragment");
							intent.putExtra("type", 12);
							LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
							AppConfig.log("ERROR", "error => " + error.toString());
							stopSelf();

						}
					}

					){

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("User-Agent","Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36" );
					return params;
				}

				@Override
				public com.android.volley.Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
					return super.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
				}

			};
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().start();

		}
		catch (Exception e) {
		}
	}
	
	
	private void requestPlaylistSearch(String url) {


		try{
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							// handlePlaylistResults parses, broadcasts on "search_playlist_action"
							// and stops the service.
							handlePlaylistResults(parseJsonArray(response));

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Intent intent = new Intent();
							// Same action as handlePlaylistResults, so the receiver tells failure
							// from success by type 12 versus 11.
							intent.setAction("search_playlist_action");
							intent.putExtra("type", 12);
							LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
							AppConfig.log("ERROR", "error => " + error.toString());
							stopSelf();

						}
					}

					){

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("User-Agent","Mozilla/5.0 (Windows NT 6.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36" );
					return params;
				}

				@Override
				public com.android.volley.Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
					return super.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
				}

			};
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().start();

		}
		catch (Exception e) {
		}
	}

	
	// the response is either a bare array or an object holding a "collection" or "tracks" array
	private JSONArray parseJsonArray(String response) {
		JSONArray tracks	= null;
		try{
			tracks			= new JSONArray(response);	
		}
		catch (Exception e) {
			try{
				JSONObject json = new JSONObject(response);
				tracks	= json.getJSONArray("collection");
			}
			catch (Exception noCollection) {
				try
				{
					JSONObject json = new JSONObject(response);
					tracks	= json.getJSONArray("tracks");
				}
				catch (Exception noTracks) {
				}
			}

		}
		return tracks;
	}
	
	
	/**
	 * Every element of the "suggestions" array is mapped with Gson and its type forced to 303
	 * regardless of the JSON. A JSONException, such as a missing "suggestions" key, ends the loop
	 * and returns the suggestions collected so far.
	 */
	public ArrayList<Suggestion> parseSuggestions(String response){
		ArrayList<Suggestion> suggestions	= new ArrayList<>();
		try {
		
			JSONObject jObj = new JSONObject(response);

			JSONArray sugObj= jObj.getJSONArray("suggestions");
			
			
			for(int i =0;i < sugObj.length();i++){
				org.json.JSONObject tracObj	= (org.json.JSONObject) sugObj.get(i);
				Suggestion suggestion			= new Suggestion();
				Gson gson 											= new Gson();
				suggestion												= gson.fromJson(tracObj.toString(), Suggestion.class);
				suggestion.type								= 303;
				suggestions.add(suggestion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return suggestions;
	}
	
	/**
	 * Stores the result in the tracks field and returns it. A null or empty array gives an empty
	 * list; a JSONException partway through returns the tracks read so far, unsorted, because the
	 * sort is skipped.
	 */
	public ArrayList<Tracks> parseTracks (JSONArray tracsObjArray)
	{
		tracks = new ArrayList<>();
		try {
			if(tracsObjArray != null && tracsObjArray.length() > 0){

				for(int i =0;i < tracsObjArray.length();i++){
					org.json.JSONObject tracObj	= (org.json.JSONObject) tracsObjArray.get(i);
					Tracks track								= new Tracks();
					Gson gson 											= new Gson();
					track														= gson.fromJson(tracObj.toString(), Tracks.class);
					tracks.add(track);
				}
				// Orders by the natural ordering Tracks defines through Comparable.
				Collections.sort(tracks);
				if(tracks.size() > 0){
					return tracks;
				}
			}
		} 
		catch (JSONException e) {

			AppConfig.log(e.toString());
		}
		return tracks;
	}
	/**
	 * Entries that fail to parse are dropped. status is false when no tracks were produced, a null
	 * or empty array included.
	 */
	public void handleTrackResults(JSONArray tracsObjArray){
		tracks = new ArrayList<>();
		try {
			if(tracsObjArray != null && tracsObjArray.length() > 0){
				
				for(int i =0;i < tracsObjArray.length();i++){
					try{
						org.json.JSONObject tracObj	= (org.json.JSONObject) tracsObjArray.get(i);
						Tracks track								= new Tracks();
						Gson gson 											= new Gson();
						track														= gson.fromJson(tracObj.toString(), Tracks.class);
						tracks.add(track);
					}
					catch (Exception e) {
						// entries that cannot be parsed are skipped
					}
				}
			}
				// Sorting runs even on an empty list, so both branches below see the final order.
				Collections.sort(tracks);
				if(tracks.size() > 0){
					Intent intent = new Intent();
					intent.setAction("com.radicallabs.download.activities.SearchFragment");
					intent.putExtra("type", 11);
					intent.putExtra("status", true);
					// Tracks go under "result" as a parcelable list here, while the explore path
					// sends them under "data".
					intent.putParcelableArrayListExtra("result", tracks);
					LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
					SongDownloadService.this.stopSelf();
				}

				else{

					Intent intent = new Intent();
					intent.setAction("com.radicallabs.download.activities.SearchFragment");
					intent.putExtra("type", 11);
					// An empty result is still type 11; receivers tell it apart by "status" being
					// false and "result" being absent.
					intent.putExtra("status", false);
					LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
					SongDownloadService.this.stopSelf();
				}


		} catch (Exception e) {
			AppConfig.log(e.toString());
		}
	}

	

	public void handlePlaylistResults(JSONArray listsArray){
		// Playlists keep the order of the response; unlike tracks they are not sorted.
		playLists = new ArrayList<>();
		try {
			if(listsArray != null && listsArray.length() > 0){

				for(int i =0;i < listsArray.length();i++){
					try{
						org.json.JSONObject playListObj	= (org.json.JSONObject) listsArray.get(i);
						PlayLists playList								= new PlayLists();
						Gson gson 											= new Gson();
						playList														= gson.fromJson(playListObj.toString(), PlayLists.class);
						playLists.add(playList);
					}
					catch (Exception e) {
						// entries that cannot be parsed are skipped
					}
				}
			}
				// Same protocol as tracks: type 11 with status true and a "result" list, or status
				// false with no list.
				if(playLists.size() > 0){
					Intent intent = new Intent();
					intent.setAction("search_playlist_action");
					intent.putExtra("type", 11);
					intent.putExtra("status", true);
					intent.putParcelableArrayListExtra("result", playLists);
					LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
					SongDownloadService.this.stopSelf();
				}
				else{
					
					Intent intent = new Intent();
					intent.setAction("search_playlist_action");
					intent.putExtra("type", 11);
					intent.putExtra("status", false);
					LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
					SongDownloadService.this.stopSelf();
				}

		} catch (Exception e) {
			AppConfig.log(e.toString());
		}
	}
	/**
	 * URL-encodes the query as UTF-8 and wraps it with SoundCloudUrls.getSuggestUrl; for example
	 * "rock & roll" is encoded as "rock+%26+roll" before wrapping. Returns null if the encoding is
	 * unsupported.
	 */
	private String encodeQuery (String query)
	{
		String  searchUrl = null;
		try {
			searchUrl		= SoundCloudUrls.getSuggestUrl(URLEncoder.encode(query, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return searchUrl;
	}
	
	
}
