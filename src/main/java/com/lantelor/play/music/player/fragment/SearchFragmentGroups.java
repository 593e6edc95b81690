/*
 * Shows playlist search results in a list or grid. Pages are fetched by starting
 * SongDownloadService, and the results come back as local broadcasts. A submitted query is stored
 * in MusicStore preferences together with a page index. doSearch then sends the activity's search
 * URL to the service, and PlayListReceiver appends each returned batch through addPlaylists and
 * advances that index. Scrolling to the bottom requests another page, and the loading flag blocks
 * repeat requests until a broadcast arrives. The receiver is registered in onResume and
 * unregistered in onPause, and the list survives recreation through the "songsList" bundle entry.
 */
package com.lantelor.play.music.player.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.PlaylistActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;
import com.lantelor.play.music.player.SongDownloadService;
import com.lantelor.play.music.player.model.PlayLists;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.PlayListsAdapter;

public class SearchFragmentGroups extends BaseFragment implements SearchView.OnQueryTextListener {

	int pageCount = 1;
	int resultItemLayout = R.layout.search_result_item;
	String logTag = "CallDownloadManager";

	/**
	 * Animation wrapper around adapter; the native ads adapter wraps it in turn, and it is the one
	 * notified after each batch.
	 */
	public SwingBottomInAnimationAdapter cardsAdapter;

	ListView listView;
	GridView gridView;
	/**
	 * Backing data shared by the adapter, the click listener (which indexes it by position) and
	 * the saved-state bundle.
	 */
	public ArrayList<PlayLists> playLists = new ArrayList<PlayLists>();
	
	int itemIndex = 0;
	/**
	 * Set when a scroll-to-end request starts; cleared in onResume and by every broadcast the
	 * receiver accepts, so at most one scroll-triggered request is pending.
	 */
	boolean loading = false;
	Boolean sortFlag = false;
	Boolean moreFlag = false;

	String lastQuery = "";
	boolean hasResults = false;
	Handler handler = null;
	boolean searchPending = false;
	public int queryCount = 0;
	String currentQuery = "";

	int searchClicks = 0;


	PlayListReceiver playListReceiver;

	PlayListsAdapter adapter;
	private SearchView searchView;

	MenuItem searchMenuItem;
	private boolean searchViewOpen = true;
	/**
	 * Lets onPause unregister only after a successful registration in onResume.
	 */
	private boolean receiverRegistered = false;
	NativeAdsAdapter adsAdapter;
	View rootView;
	String cachePath;
	File cacheDir;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.activity_search, container, false);

		// Runs on every view creation so the native ads adapter built later in addPlaylists has an
		// initialised library.
		MobileCore.init(this.getActivity(),
				"MOBILECORE_DEVELOPER_HASH",
				MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.NATIVE_ADS);
		MobileCore.setNativeAdsBannerSupport(true);
		setRetainInstance(true);
		setRootView(rootView);
		// The layout supplies either a list or a grid; the grid is looked up only when the list is
		// absent, and all later code picks whichever one is non-null.
		listView = (ListView) rootView.findViewById(R.id.songs_cards_list);
		if (listView == null)
			gridView = (GridView) rootView.findViewById(R.id.songs_cards_grid);

		
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				AppConfig.log("list item clicked");
				Intent i = new Intent(getActivity(), PlaylistActivity.class);
				i.putExtra("data", playLists.get(position));
				getActivity().startActivity(i);
				
			}
			
		};
		if(listView != null) listView.setOnItemClickListener(clickListener);
		else gridView.setOnItemClickListener(clickListener);	
		
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the adapter's last row visible and its
					// bottom edge inside the view, i.e. the list is fully scrolled down.
					if (view.getLastVisiblePosition() == view.getAdapter()
							.getCount() - 1
							&& view.getChildAt(
									view.getChildCount() - 1).getBottom() <= view
									.getHeight()) {
						onListScrolledToEnd(view);
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		if(listView != null) listView.setOnScrollListener(scrollListener);
		else gridView.setOnScrollListener(scrollListener);

		return rootView;
	}

	private void onListScrolledToEnd(AbsListView view) {
		// Ignores further end-of-list events while a page request is outstanding.
		if (loading) return;
		loading = true;
		AppConfig.log("list view scroll called");
		int index = view.getLastVisiblePosition();
		// Stores the last visible position in preferences under "list_index".
		MusicStore.getInstance().setIntPref("list_index", index);
		Handler newHandler = new Handler();

		// Posting defers doSearch to a later pass of the message loop instead of running it inside
		// the scroll callback.
		newHandler.post(new Runnable() {
			public void run() {
				doSearch();
			}
		});
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network counts as available only when active network info exists and reports both
		// connected and available.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()
				&& connectivityManager.getActiveNetworkInfo().isAvailable();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitle();

		if (savedInstanceState != null) {

			// Replaces the initially empty list with the retained one; onResume then re-adds it to
			// rebuild the adapters.
			playLists = savedInstanceState.getParcelableArrayList("songsList");
			AppConfig.log("retaining state songlist size :"
					+ playLists.size());
		}

		playListReceiver = new PlayListReceiver();
		if (isNetworkAvailable() && playLists.size() == 0 || !isNetworkAvailable() && playLists.size() > 0) {
		}

		setHasOptionsMenu(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save our own state now
		AppConfig.log("saving state songlist size :" + playLists.size());
		outState.putParcelableArrayList("songsList", playLists);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any stale flag so scroll-to-end can request pages again after returning to the
		// screen.
		loading = false;
		AppConfig.log("saerchfragment on resume called");
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("search_playlist_action");
			// Replies from the service are expected as local broadcasts carrying this action.
			LocalBroadcastManager.getInstance(App.appContext).registerReceiver(
					playListReceiver, intentFilter);
			AppConfig.log("searchReceiver Registered");
			receiverRegistered = true;
		} catch (Exception e) {
			AppConfig.log("exception in registering receiver");
			// A registration failure is reported silently instead of crashing; receiverRegistered
			// stays false, so onPause skips unregistering.
			ACRA.getErrorReporter().handleSilentException(e);
		}
		AppConfig.log("calling doSearch" + doSearchCount++);
		AppConfig.log("search started for "
				+ MusicStore.getInstance().getStringPref("CURRENT_QUERY", "")
				+ "/"
				+ MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1)
				+ ".html");
		// Requires the host activity to be a SearchActivity; a null URL means no request is sent
		// and no spinner is shown.
		String search_playlist = ((SearchActivity)getActivity()).getSearchUrl();
		if(search_playlist != null){
			Intent intent = new Intent(App.appContext,
					SongDownloadService.class);
			intent.putExtra("data", search_playlist);
			intent.putExtra("type", "search_playlist_type");
			intent.setAction("search_playlist_action");
			App.appContext.startService(intent);
			// The spinner is hidden again when the receiver handles the next broadcast.
			setProgressVisible(true);
		}
		// With a retained list of 20 items, addPlaylists adds no duplicates, sees 20 == 20 and
		// rebuilds the whole adapter chain for the new view.
		if (playLists.size() > 0)
			addPlaylists(playLists);

		cacheDir = new File(App.getDownloadDirectory(getActivity().getApplicationContext()));
		cachePath = App.getDownloadDirectory(getActivity().getApplicationContext());
			
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			receiverRegistered = false;
			LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(
					playListReceiver);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_search:
			searchMenuItem = item;
			// Opening search expands the existing SearchView if one is held, otherwise the menu
			// item's action view.
			searchViewOpen = false;
			AppConfig.log("search view closed", "search view item selected i:"
					+ searchClicks++);
			if (searchView != null)
				searchView.onActionViewExpanded();
			else
				MenuItemCompat.expandActionView(searchMenuItem);
			// Before Honeycomb there is no action view, so the activity's search dialog is used
			// instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				getActivity().onSearchRequested();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	int doSearchCount = 0;

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Results of the previous query are dropped before the new query's first page is
		// requested.
		playLists.clear();
		if (cardsAdapter != null) cardsAdapter.notifyDataSetChanged();
		MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
		// Type 1001 marks a text search; the receiver's explore case stores 1003 instead.
		// Resetting CURRENT_INDEX to 1 restarts paging.
		MusicStore.getInstance().setIntPref("search_type", 1001);
		MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
		AppConfig.log("QueryTextSubmit called");
		doSearch();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the window has focus, using the token of the currently
		// focused view.
		if (getActivity().hasWindowFocus()) {
			imm.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		}
		return true;

	}

	public void doSearch() {
		AppConfig.log("calling doSearch" + doSearchCount++);
		AppConfig.log("search started for "
				+ MusicStore.getInstance().getStringPref("CURRENT_QUERY", "")
				+ "/"
				+ MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1)
				+ ".html");

		// The title update runs only while the fragment is attached, visible and resumed, and it
		// is posted to run after the current call.
		if (getActivity() != null && isVisible() && isResumed())
		{
			if(((SearchActivity) getActivity()).getSupportActionBar()!=null){
			Handler handler = new Handler();

			handler.post(new Runnable() {

				@Override
				public void run() {
					// An empty stored query shows the app name as the title; app_name serves as
					// the default only when the preference is missing.
					if (MusicStore
							.getInstance()
							.getStringPref(
									"CURRENT_QUERY",
									App.appContext.getApplicationContext()
											.getString(R.string.app_name))
							.equals(""))
					{if(getActivity() != null)
						((SearchActivity) getActivity())
								.setActionBarTitle(formatQuery(App.appContext
										.getApplicationContext().getString(
												R.string.app_name)));
						}else{
							if(getActivity() != null)
							((SearchActivity) getActivity()).setActionBarTitle(formatQuery(
										MusicStore
												.getInstance()
												.getStringPref(
														"CURRENT_QUERY",
														App.appContext
																.getApplicationContext()
																.getString(
																		R.string.app_name))));
						}
					}
			});
			}
		}
		// The service request is sent on every call, not only when the title-update condition
		// holds; unlike onResume, no spinner is shown here.
		String search_playlist = ((SearchActivity)getActivity()).getSearchUrl();
		if(search_playlist != null){
			Intent intent = new Intent(App.appContext,
					SongDownloadService.class);
			intent.putExtra("data", search_playlist);
			intent.putExtra("type", "search_playlist_type");
			intent.setAction("search_playlist_action");
			App.appContext.startService(intent);
		}
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if (visible)
			menuVisible = true;
	}

	private boolean menuVisible = false;

	/**
	 * Turns a URL-style query into a title, e.g. "daft+punk" becomes "Daft Punk " with a trailing
	 * space.
	 */
	private String formatQuery(String query) {
		return capitalizeWords(query.replace("+", " "));

	}

	/**
	 * Splitting on single spaces leaves empty pieces for repeated spaces, and each is kept as one
	 * space, so "a  b" becomes "A " + " " + "B " = "A  B ".
	 */
	String capitalizeWords(String str) {
		String words[] = str.split(" ");
		String capitalizeWord = "";
		for (String w : words)
		{if(w!=null && w.trim().length()>0)
			capitalizeWord += capitalizeWord(w);
		else
			capitalizeWord += w + " ";
			}
		return capitalizeWord;
	}

	/**
	 * Called only with non-blank pieces: it uppercases the first non-whitespace character,
	 * lowercases the rest and appends a space, so "pUNK" gives "Punk ".
	 */
	String capitalizeWord(String str) {
		String sep = "";
		String s = str.trim();
		if (s.length() != str.length())
			sep = str.substring(0, str.indexOf(s.charAt(0)));
		else
			sep = "";

		return s.substring(0, 1).toUpperCase() + sep
				+ s.substring(1).toLowerCase() + " ";

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public int getTitleResId() {
		// Looks up the app_name string resource by name in the host package.
		return getActivity().getResources().getIdentifier("app_name", "string",
				getActivity().getPackageName());
	}

	int addCount = 0;

	/**
	 * Handles the service's broadcasts by their integer "type" extra: 10 for a new query, 11 for a
	 * page of results and 1003 for explore.
	 */
	public class PlayListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			// Every accepted broadcast hides the spinner and clears loading before the type is
			// examined, even for types that are otherwise ignored.
			if (intent != null && intent.getAction().equals("search_playlist_action")) {
				int type = intent.getIntExtra("type", -1);
				setProgressVisible(false);
				loading = false;
				switch (type) {

				case 10:
					String query = intent.getStringExtra("search_string");
					AppConfig.log("searchReceiver intent received with query"
							+ query);
					// A non-empty query starts a search and then empties the current results so
					// the new pages replace them.
					if (!query.equals("")) {
						doSearch();
						if (playLists.size() > 0) {
							playLists.clear();
							adapter.notifyDataSetInvalidated();
						}
					}
					break;
				case 13:
					String tmpSongTitle = intent.getStringExtra("song_title");
					String tmpSongUrl = intent.getStringExtra("song_url");
					int tmpSongPosition = intent.getIntExtra("song_pos", 0);

					break;
				// On success the batch is appended, and CURRENT_INDEX moves on (1 to 2, for
				// example) so the next doSearch asks for the following page. The index advances
				// even when the batch is empty.
				case 11:
					if (intent.getBooleanExtra("status", false)) {
						AppConfig.log("calling initCards from receiver from playliost frgment");

						ArrayList<? extends PlayLists> result = intent
								.getParcelableArrayListExtra("result");
						if (result.size() > 0) {
							addPlaylists(result);
						}

						MusicStore
								.getInstance()
								.setIntPref(
										"CURRENT_INDEX",
										MusicStore
												.getInstance()
												.getIntPref("CURRENT_INDEX", 1) + 1);

					} else {
						if (playLists.size() > 0)
							break;
					}
					break;
				// Explore clears the stored query so the title falls back to the app name, marks
				// the search type 1003 and restarts paging at index 1.
				case 1003:
					query = intent.getStringExtra("search_string");
					AppConfig.log("searchReceiver intent received with query"
							+ query);
					if (!query.equals("")) {
						MusicStore.getInstance().setStringPref("CURRENT_QUERY",
								"");
						MusicStore.getInstance().setIntPref("search_type", 1003);
						MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
						AppConfig.log("explore requestr sent");
						doSearch();
					}
					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Merges a batch into playLists and builds or refreshes the adapter chain that displays it.
	 */
	private void addPlaylists(ArrayList<? extends PlayLists> list) {

		AppConfig.log("playlist received list" + list.size());
		AppConfig.log("playlist size" + playLists.size());
		AppConfig.log("count "
				+ addCount++);

		// An empty batch shows the "search completed" toast once per stored query; lastQuery
		// records which query has already been announced.
		if (list.size() == 0) {
			String query = MusicStore.getInstance().getStringPref(
					"CURRENT_QUERY", "");
			if (!query.equals(lastQuery)) {
				lastQuery = query;
				Toast.makeText(
						getActivity(),
						getString(R.string.search_completed),
						Toast.LENGTH_LONG).show();
			}
		}

		// Skips items already present according to PlayLists equality, so re-delivered or retained
		// items are not shown twice.
		for (int i = 0; i < list.size(); i++) {
			if (!playLists.contains(list.get(i)))
				playLists.add(list.get(i));
		}

		AppConfig.log("songslist size after adding" + playLists.size());

		// Build the adapter chain when none exists yet, or when the list holds only this batch
		// (first page after a clear, or the retained list re-added), and only if there is
		// something to show. PlayListsAdapter is wrapped by SwingBottomInAnimationAdapter, which the native ads
		// adapter wraps in turn.
		if ((adapter == null || playLists.size() == list.size())
				&& playLists.size() > 0) {
			adapter = new PlayListsAdapter(getActivity(),
					R.layout.search_result_item, playLists);

			cardsAdapter = new SwingBottomInAnimationAdapter(adapter);

			if (listView != null) {
			cardsAdapter.setAbsListView(listView);
			adsAdapter = MobileCore
					.buildNativeAdsAdapter(
							getActivity(),
							cardsAdapter,
							R.layout.ad_item_search_list);
			// Ad placement uses the first-position and frequency values from AppConfig.
			adsAdapter.setAdsFrequency(
					AppConfig.adsFirstPosition, AppConfig.adsFrequency);
			this.listView.setAdapter(adsAdapter);
			}
			else{
				cardsAdapter.setAbsListView(gridView);
				adsAdapter = MobileCore
						.buildNativeAdsAdapter(
								getActivity(),
								cardsAdapter,
								R.layout.ad_item_search_list);
				adsAdapter.setAdsFrequency(
						AppConfig.adsFirstPosition, AppConfig.adsFrequency);
				this.gridView.setAdapter(adsAdapter);
			}
		}

		// cardsAdapter is non-null here: a non-empty list means the chain either existed already
		// or was just built above.
		if (playLists.size() > 0)
			cardsAdapter.notifyDataSetChanged();
	}

	/**
	 * Forwards to the host activity's progress indicator, so it requires an attached
	 * SearchActivity.
	 */
	@TargetApi(13)
	public void setProgressVisible(boolean progress) {

		if (progress) {
			((SearchActivity) getActivity()).showProgress();

		} else {
			((SearchActivity) getActivity()).hideProgress();
		}

	}

}
