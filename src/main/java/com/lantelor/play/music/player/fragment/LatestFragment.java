/*
 * Shows the recently played tracks kept by LatestStore in a swipeable animated list, with edit,
 * sort, shuffle and gift buttons. Each list build goes through refreshList or the sort branch, and
 * both replace the adapter field. The click, dismiss and undo handlers read that field when they
 * run, so they act on whichever adapter is showing. Playback starts by sending MusicService a
 * PLAY_SONG intent carrying type 101, a track list and index 0. While the fragment is resumed, a
 * local LATEST_ACTION broadcast rebuilds the list, and onStop makes any pending swipe removals
 * final.
 */
package com.lantelor.play.music.player.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.MusicService;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Tracks;
import com.lantelor.play.music.player.model.TracksComparator;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LatestStore;
import unnamed.MusicStore;
import unnamed.TimeFormat;
import unnamed.TracksAdapter;

public class LatestFragment extends BaseFragment
{

	TracksAdapter adapter;
	EnhancedListView listView;
	TextView durationView;
	View rootView;

	/**
	 * editMode records whether swipe-to-dismiss is on, and sorted records whether the list is in
	 * TracksComparator order; each toggle button reads its flag to decide which branch to run and
	 * which text colour to set.
	 */
	private boolean editMode = false,sorted=false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_latest, container, false);
		// The retained instance keeps sorted and the adapter across configuration changes, while
		// the views are rebuilt here, with edit mode off.
		setRetainInstance(true);
		setRootView(rootView);

		listView = (EnhancedListView) rootView.findViewById(R.id.lv_main);
		refreshList();
		
		// Removes the swiped track and lets the removal be undone
		listView.setDismissCallback(new EnhancedListView.OnDismissCallback()
				{
					@Override
					public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position)
					{
						// The track is read before removal so the undo closure can put the same
						// object back at the same adapter position and add it to LatestStore
						// again.
						final Tracks item = adapter.getTrack(position);
						adapter.removeTrack(position);
						LatestStore.removeLatest(item);
						return new EnhancedListView.Undoable()
						{

							@Override
							public void undo()
							{
								adapter.addTrack(position, item);
								LatestStore.addLatest(item);
							}
						};
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int song_index, long arg3)
				{
					
					// Plays only the tapped track: a one-element list is converted by
					// MusicStore.toItems and sent with index 0, so tapping the fifth row queues
					// just that one track.
					Intent startIntent = new Intent(App.appContext, MusicService.class);
					startIntent.setAction("com.app.musicplayer.action.PLAY_SONG");
					startIntent.putExtra("type", 101);
					ArrayList<Tracks> s = new ArrayList<Tracks>();
					s.add(adapter.getTrack(song_index));
					
					startIntent.putParcelableArrayListExtra("data", MusicStore.getInstance()
																			   .toItems(s));
					startIntent.putExtra("index", 0);
					App.appContext.startService(startIntent);

				}
			});

		listView.setSwipingLayout(R.id.swipe_layout);

		// Swipe removal starts off and is switched on only by the edit button.
		listView.disableSwipeToDismiss();
		editMode = false;

		// These bundles hold the arguments DialogPicker reads: a title string, a string array of
		// choices, and the preference key under which the chosen index is stored.
		undoStyleArgs = new Bundle();
		undoStyleArgs.putInt("dialog_title", R.string.pref_undo_style_title);
		undoStyleArgs.putInt("items_id", R.array.undo_style);
		undoStyleArgs.putString("pref_key", "de.timroes.android.listviewdemo.UNDO_STYLE");

		swipeDirectionArgs = new Bundle();
		swipeDirectionArgs.putInt("dialog_title", R.string.pref_swipe_direction_title);
		swipeDirectionArgs.putInt("items_id", R.array.swipe_direction);
		swipeDirectionArgs.putString("pref_key", "de.timroes.android.listviewdemo.SWIPE_DIRECTION");

		// Read out the current shared preferences and configure the views
		setControlGroupEnabled(ControlGroup.SWIPE_TO_DISMISS, getActivity().getPreferences(Context.MODE_PRIVATE)
				.getBoolean("de.timroes.android.listviewdemo.SWIPE_TO_DISMISS", false));

		final Button editButton = (Button) rootView.findViewById(R.id.edit);
		editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The edit button toggles swipe-to-dismiss; blue text marks edit mode on and
					// black marks it off.
					if (!editMode)
					{
						listView.enableSwipeToDismiss();
						editMode = true;
						Toast.makeText(getActivity(), getString(R.string.swipe_to_remove), Toast.LENGTH_SHORT)
							 .show();

						editButton.setTextColor(getActivity().getResources()
															 .getColor(R.color.blue_background));
					}
					else
					{
						listView.disableSwipeToDismiss();
						editButton.setTextColor(getActivity().getResources()
															 .getColor(R.color.black));
						editMode = false;
					}
				}
			});

		final Button sortButton = (Button) rootView.findViewById(R.id.sort);
		sortButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Sorting builds a fresh adapter over the store's list ordered by
					// TracksComparator, and pressing again calls refreshList to rebuild it in
					// store order. The count and duration labels are not touched here because the
					// set of tracks is the same.
					if(!sorted){
						ArrayList<Tracks> sortableList=LatestStore.getLatest();
						Collections.sort(sortableList, new TracksComparator());
						adapter = new TracksAdapter(getActivity(), R.layout.player_list_item, sortableList);
						adapter.setMode(1002);

						SwingBottomInAnimationAdapter wrapperAdapter = new SwingBottomInAnimationAdapter(adapter);
						wrapperAdapter.setAbsListView(listView);
						listView.setAdapter(wrapperAdapter);
						
						sortButton.setTextColor(getActivity().getResources()
															 .getColor(R.color.blue_background));
						sorted=true;
					}
						
					else
					{
						refreshList();
						sortButton.setTextColor(getActivity().getResources()
															 .getColor(R.color.black));
						sorted=false;
					}
					
				}
				
				
			});
		ImageView giftView=(ImageView) rootView.findViewById(R.id.gift);
		giftView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
				((MainActivity)getActivity()).onGiftClick();
				}
				
			});
			
			Button shuffle=(Button) rootView.findViewById(R.id.shuffle);
			shuffle.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0)
					{
						Intent startIntent = new Intent(App.appContext, MusicService.class);
						startIntent.setAction("com.app.musicplayer.action.PLAY_SONG");
						startIntent.putExtra("type", 101);
						
						// Shuffle queues every latest track in random order and starts from index
						// 0; Collections.shuffle reorders the list returned by getLatest in place.
						ArrayList<Tracks> temp=LatestStore.getLatest();
						Collections.shuffle(temp);
						
						startIntent.putParcelableArrayListExtra("data", MusicStore.getInstance()
																				   .toItems(temp));
						startIntent.putExtra("index", 0);
						App.appContext.startService(startIntent);
						
					}
					
				});
		return rootView;
	}
	private Bundle undoStyleArgs;
	private Bundle swipeDirectionArgs;

	@Override
	public int getTitleResId()
	{
		// The title is looked up by resource name, and getIdentifier returns 0 when the package
		// has no string named menu_latest.
		return getActivity().getResources().getIdentifier("menu_latest", "string", getActivity().getPackageName());
	}

	private void setControlGroupEnabled(ControlGroup group, boolean enabled)
	{
	}

	enum ControlGroup
	{
		SWIPE_TO_DISMISS

	}
	private boolean receiverRegistered=false;

	TextView countView;
	private void refreshList()
	{

		// Each call replaces the adapter and its SwingBottomInAnimationAdapter wrapper, so the
		// rows animate in again after every refresh.
		adapter = new TracksAdapter(getActivity(), R.layout.player_list_item, LatestStore.getLatest());

		// The search hint is hidden once the store holds at least one track.
		if ((LatestStore.getLatest().size() > 0))
		{ ((TextView) rootView.findViewById(R.id.search_text)).setVisibility(View.GONE); }

		adapter.setMode(1002);

		SwingBottomInAnimationAdapter wrapperAdapter = new SwingBottomInAnimationAdapter(adapter);
		wrapperAdapter.setAbsListView(listView);
		listView.setAdapter(wrapperAdapter);
		countView=(TextView)rootView.findViewById(R.id.count);
		durationView=(TextView)rootView.findViewById(R.id.duration);
		// With an empty store the count and duration labels keep whatever text they already had.
		// With three tracks the count reads "3 " followed by the songs string.
		if (adapter.getCount() > 0)
		{
			 countView.setText(adapter.getCount() + " " + getString(R.string.songs));
			
			durationView.setText(getTotalDurationText());

		}
	}

	private String getTotalDurationText()
	{
		// Durations are parsed as long and summed. Null durations are skipped, and a non-numeric
		// one makes Long.parseLong throw NumberFormatException. For durations "60000" and "120000"
		// the total passed to TimeFormat is 180000.
		ArrayList<Tracks> songs = LatestStore.getLatest();

		Long totalDuration = 0L;

		for (Tracks song : songs)
			if (song.duration != null)
				totalDuration += Long.parseLong(song.duration);

		return TimeFormat.formatHoursMinutesSeconds(totalDuration) + "\n" + getString(R.string.minutes);

	}

	/**
	 * Shows a single-choice list whose title, items and preference key come from its arguments. It
	 * preselects the stored index, or 0 if none is stored, and writes the tapped index back with a
	 * synchronous commit before dismissing.
	 */
	public static class DialogPicker extends DialogFragment
	{

		@Override
		public Dialog onCreateDialog(Bundle savedState)
		{

			final Bundle args = getArguments();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(args.getInt("dialog_title"));

			// Get the currently selected option
			int selected = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(args.getString("pref_key"), 0);

			builder.setSingleChoiceItems(args.getInt("items_id"), selected, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface p1, int p2)
					{

						getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(args.getString("pref_key"), p2).commit();
						p1.dismiss();
					}
				});
			return builder.create();
		}

	}

	@Override
	public void onStop()
	{

		// discardUndo makes pending swipe removals final, so they can no longer be undone once the
		// fragment stops; the null check covers a stop before any view was created.
		if (listView != null)
			listView.discardUndo();
		super.onStop();
	}

	/**
	 * Any broadcast it receives, whatever its extras, triggers a full rebuild of the fragment's
	 * list.
	 */
	public class LatestReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			handleIntent(intent);

		}

		private void handleIntent(Intent intent)
		{

			LatestFragment.this.refreshList();
		}

	}

	private LatestReceiver latestReceiver = new LatestReceiver();

	@Override
	public void onResume()
	{

		super.onResume();
		AppConfig.log("saerchfragment on resume called");
		try
		{

			// Registration is paired with the unregister in onPause. If it throws, the error is
			// reported silently through ACRA and receiverRegistered stays false, so onPause skips
			// the unregister.
			IntentFilter intentF = new IntentFilter();
			intentF.addAction("LATEST_ACTION");
			LocalBroadcastManager.getInstance(App.appContext).registerReceiver(latestReceiver,
																					 intentF);

			AppConfig.log("searchReceiver Registered");
			receiverRegistered = true;
		}
		catch (Exception ex)
		{
			AppConfig.log("exception in registering receiver");
			ACRA.getErrorReporter().handleSilentException(ex);
		}

	}

	@Override
	public void onPause()
	{

		super.onPause();

		// The flag stops onPause from unregistering a receiver that was never registered, and it
		// is reset so the next onResume starts clean.
		if (receiverRegistered)
		{
			receiverRegistered = false;
			LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(latestReceiver);

		}

	}


	}
