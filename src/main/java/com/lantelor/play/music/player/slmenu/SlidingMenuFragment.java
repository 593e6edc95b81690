/*
 * Builds a side navigation menu as an expandable list of three sections and turns taps on its
 * items into activity launches, store pages, a page link or a share chooser. onCreateView gets the
 * sections from buildMenuItems, binds them through SlidingMenuAdapter, expands every group and
 * consumes group clicks so that no group can be collapsed. onChildClick switches on the child id.
 * Its case values reuse the numbers given to addItem: 100s for the second section, 200s for local
 * and 300s for about. Both places must change together.
 */
package com.lantelor.play.music.player.slmenu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.app.ads.AdActivity;
import com.lantelor.play.music.play.ui.activities.HomeActivity;
import com.lantelor.play.music.player.AboutLicenseDialogActivity;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.DashboardActivity;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.PlusLoginActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.MusicStore;
import unnamed.MenuSection;
import unnamed.SlidingMenuAdapter;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView expandableList;
	/**
	 * Built once when the class is loaded, so App.appContext must already be set before this
	 * fragment class is first used.
	 */
	private final static String marketUrl = "https://market.android.com/details?id="
			+ App.appContext.getPackageName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The list order becomes the adapter's group order: local is group 0, the second section
		// is group 1 and about is group 2.
		List<MenuSection> list = buildMenuItems();
		View v = inflater.inflate(R.layout.slidingmenu_fragment, container,
				false);
		expandableList = (ExpandableListView) v
				.findViewById(R.id.slidingmenu_view);
		// The expand arrow is hidden because groups can never collapse; see the click listener
		// below.
		expandableList.setGroupIndicator(null);
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(getActivity(), list);
		expandableList.setAdapter(adapter);

		// groups cannot be collapsed
		expandableList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true marks the group click as handled, so the list's default
						// expand or collapse toggle never runs.
						return true;
					}
				});

		expandableList.setOnChildClickListener(this);

		// Expands every group up front; with the three sections built here, groups 0, 1 and 2
		// open.
		int groupCount = adapter.getGroupCount();
		for (int gPos = 0; gPos < groupCount; gPos++) {
			expandableList.expandGroup(gPos);
		}

		return v;
	}

	/**
	 * Each addItem call takes a numeric id, a label from string resources and an icon name. The
	 * ids are the values onChildClick switches on, so a new item also needs a matching case there.
	 */
	private List<MenuSection> buildMenuItems() {

		List<MenuSection> sections = new ArrayList<MenuSection>();

		MenuSection local = new MenuSection(
				getActivity().getString(R.string.local));

		local.addItem(201L, getActivity().getString(R.string.menu_offline),
				"ic_action_sd_storage");
		local.addItem(202L, getActivity().getString(R.string.menu_downloaded),
				"ic_action_download");

		MenuSection soundcloud = new MenuSection(
				getActivity().getString(R.string.soundcloud));

		soundcloud.addItem(101L, getActivity().getString(R.string.menu_home),
				"ic_action_music_more");
		soundcloud.addItem(102L, getActivity().getString(R.string.menu_search),
				"ic_action_search");
		soundcloud.addItem(103L,
				getActivity().getString(R.string.menu_explore),
				"ic_action_stream");
		
		
		// Ids 301 to 306 are, in order, rate, more apps, share, plus one, like page and about;
		// onChildClick maps each one to its action.
		MenuSection about = new MenuSection(getActivity().getString(R.string.about));
		about.addItem(301L, getActivity().getString(R.string.menu_rate), "ic_action_rate");
		about.addItem(302L, getActivity().getString(R.string.title_activity_more_apps), "ic_gift");
		about.addItem(303L, getActivity().getString(R.string.share_love),
				"menu_share");
		about.addItem(304L, getActivity().getString(R.string.menu_give_plus_one),
				"menu_gplus");
		about.addItem(305L, getActivity().getString(R.string.like_us_on_fb),
				"menu_fb");
		about.addItem(306L, getActivity().getString(R.string.menu_about_us),
				"ic_action_about");

		sections.add(local);
		sections.add(soundcloud);
		sections.add(about);

		return sections;
	}
	

	/**
	 * When AppConfig.amazonStore is true, opens that store's web page for this package. Otherwise
	 * it tries the market: scheme first and, if no activity can handle it
	 * (ActivityNotFoundException), opens the web details page instead.
	 */
	private void openStore() {
		if (AppConfig.amazonStore) {
			Intent marketIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ getActivity().getPackageName()));
			startActivity(marketIntent);
		} else {
			try {
				Intent marketIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ getActivity().getPackageName()));
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				Intent marketIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getActivity().getPackageName()));
				startActivity(marketIntent);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The long id is narrowed to int; every id used here is a small three-digit number, so no
		// information is lost.
		switch ((int) id) {

		case 101:
			// Resets the stored query to empty and sets search_type and CURRENT_INDEX before
			// MainActivity is shown or refreshed.
			MusicStore.getInstance().setStringPref("CURRENT_QUERY", "");
			MusicStore.getInstance().setIntPref("search_type", 1002);
			MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);

			// When the host is already MainActivity, the switch ends after the preference writes.
			// Any other host starts MainActivity with index 0.
			if (getActivity().getClass().equals(MainActivity.class)) {

				if (getActivity() != null)
					break;
			}
			startActivity(new Intent(getActivity(), MainActivity.class)
					.putExtra("index", 0));
			break;
		case 102:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case 103:
			// With MainActivity as host, the explore tab is opened in place. Otherwise
			// MainActivity is started with index 3.
			if (getActivity().getClass().equals(MainActivity.class)) {
				((MainActivity) getActivity()).tabNavigator.openExploreTab();
			} else {
				startActivity(new Intent(getActivity(), MainActivity.class)
						.putExtra("index", 3));
			}
			break;
		case 201:
			startActivity(new Intent(getActivity(), HomeActivity.class));
			break;
		case 202:
			startActivity(new Intent(getActivity(), DashboardActivity.class));
			break;
		case 301:
			openStore();
			break;
		case 302:
			// FLAG_ACTIVITY_NEW_TASK starts the activity in a new task rather than on this
			// activity's back stack.
			startActivity(new Intent(getActivity(), AdActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case 303:
			shareText(getString(R.string.get_more_text),
					"http://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName());
			break;
		case 304:
			startActivity(new Intent(getActivity(), PlusLoginActivity.class));
			break;
		case 305:
			// Tries the page through the app's own URI scheme first; on any exception it falls
			// back to the web page.
			try {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("fb://page/PAGE_ID")));
			} catch (Exception e) {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.facebook.com/examplepage")));
			}
			break;
		case 306:
			startActivity(new Intent(getActivity(), AboutLicenseDialogActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		default:
			break;

		}

		// Returning false reports the click as not handled, so the list's own child-click
		// behaviour still runs.
		return false;
	}
	
	/**
	 * Does nothing when no activity handles text/plain ACTION_SEND. Otherwise it builds one intent
	 * per matching activity, with extras shaped for its package, and opens a chooser.
	 */
	private void shareText(String title, String message) {

		String shareBody = title + " " + message;
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		final PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent,
				0);
		if (!matches.isEmpty()) {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			for (final ResolveInfo info : matches) {
				final String packname = info.activityInfo.packageName;
				final Intent targetShareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				targetShareIntent.setType("text/plain");
				// Two mail packages get a subject plus a URI-encoded body with the title and
				// message on separate lines. Every other package, including the one checked first,
				// gets "title message" as EXTRA_TEXT.
				if ("com.twitter.android".equals(packname)) {
					targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				} else if ("com.google.android.gm".equals(packname)) {
					targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					targetShareIntent.putExtra(Intent.EXTRA_TEXT,
							Uri.encode(title + "\r\n" + message));
				} else if ("com.android.email".equals(packname)) {
					targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					targetShareIntent.putExtra(Intent.EXTRA_TEXT,
							Uri.encode(title + "\n" + message));
				} else {
					targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				}
				// Pinning each intent to its package makes each chooser entry open that app with
				// its own extras.
				targetShareIntent.setPackage(packname);
				targetShareIntents.add(targetShareIntent);
			}
			// The first target becomes the chooser's main intent and is removed from the list so
			// it is not offered twice. The rest go in EXTRA_INITIAL_INTENTS; for example, 4
			// matches gives 1 main intent and 3 extra ones.
			Intent chooserIntent = Intent.createChooser(
					targetShareIntents.remove(0),
					getResources().getString(R.string.share_via));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetShareIntents.toArray(new Parcelable[] {}));
			startActivityForResult(chooserIntent, 0);
		}
	}

}
