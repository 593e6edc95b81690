/*
 * Shows the player screen and drives the music service that MainActivity holds. Transport actions
 * go to the service as PLAY, SKIP, REWIND and PAUSE intents through startService, while seek and
 * resume call the service directly. A handler task runs every second. It reads position and
 * duration, updates the seek bar, time labels and menu icon, and refreshes song info and the list
 * when the duration value changes. A local broadcast receiver, registered in onResume and removed
 * in onPause, forces the same refresh on service actions. onCreateView must run first, because it
 * inflates rootView and creates the handler and task that onResume and onPause use.
 */
package com.lantelor.play.music.player.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.widgets.ExtendedImageView;

import de.timroes.android.listview.EnhancedListView;

import org.acra.ACRA;

import unnamed.AppConfig;
import unnamed.RequestManager;
import unnamed.DashBoardAdapter;
import unnamed.FavoritesStore;
import com.android.volley.toolbox.ImageLoader;
import android.support.v4.content.LocalBroadcastManager;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, MediaController.MediaPlayerControl {


	/**
	 * Created in onCreateView and registered only between onResume and onPause.
	 */
	private MusicReceiver musicReceiver;
	Item currentItem;
	DashBoardAdapter songAdapter;
	private boolean initialized = false;
	/**
	 * paused is set only by pauseFromActivity. While it is true, the play, next and previous
	 * buttons resume with start() instead of choosing a track. When released is true, playIndex,
	 * skipSong, rewindSong, updateSongInfo and the body of the progress task do nothing.
	 */
	private boolean paused = false, released = false;
	SeekBar progressBar;
	Button playButton;
	TextView elapsedTimeView, totalTimeView;
	/**
	 * handler and progressTask are both created in initPlayerViews. onResume and onPause
	 * dereference them, so they depend on onCreateView having run.
	 */
	private Handler handler;
	private Runnable progressTask;
	View rootView;
	private ExtendedImageView albumArt;
	/**
	 * Scratch copy of the service's current index, overwritten before each use.
	 */
	int position;
	EnhancedListView songList;
	SwingBottomInAnimationAdapter swipeAdapter;
	/**
	 * These hold the last duration values passed to setTrackTime and refreshSongList, so repeated
	 * ticks at the same value do no work.
	 */
	private long lastTrackTime;
	private int lastTrackLength;
	Button overflowButton, favButton;
	ImageLoader imageLoader;

	/**
	 * Minutes come from millis / 60000, and seconds are whole seconds minus those minutes. For
	 * example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, which prints as 02:05.
	 */
	private String formatTime(int millis) {
		return String.format("%02d:%02d", millis / 60000, (millis / 1000) - ((millis / 60000) * 60));
	}

	int pendingPosition = 0;
	private boolean seekPending = false;

	/**
	 * Ignored after release. Moves the service to index i, sends the PLAY action, then sizes the
	 * seek bar and total-time label from that song's duration cast to int.
	 */
	public void playIndex(int i) {

		if (released) {
			return;
		}

		// The index must be within the list. If the service or its list is missing, this only
		// logs.
		if (((MainActivity) getActivity()).musicService != null && ((MainActivity) getActivity()).musicService.getItems() != null && ((MainActivity) getActivity()).musicService.getItems().size() > i && i >= 0) {
			// The index is stored before the PLAY intent is sent, so the intent goes out only
			// after the service holds the new index.
			AppConfig.log("music service was not null " + i);
			((MainActivity) getActivity()).musicService.setIndex(i);
			getActivity().startService(new Intent("com.app.musicplayer.action.PLAY").setPackage(getActivity().getPackageName()));
			// The bar's max is in milliseconds, the same unit as the progress that the task sets
			// from getCurrentPosition.
			progressBar.setMax((int) ((MainActivity) getActivity()).musicService.getItems().get(i).duration);

			if (paused) {
				paused = false;
			}

			totalTimeView.setText(formatTime((int) ((MainActivity) getActivity()).musicService.getItems().get(i).duration));
		} else {
			AppConfig.log("MUsic Service was null");
		}
	}


	/**
	 * Sends SKIP only while something plays. In the stopped case, playNext advances with playIndex
	 * instead.
	 */
	public void skipSong() {
		if (released) {
			return;
		}

		// A paused song is not playing, so it takes no skip here.
		if (isPlaying()) {
			getActivity().startService(new Intent("com.app.musicplayer.action.SKIP").setPackage(getActivity().getPackageName()));
			if (paused) {
				paused = false;
			}
		}
	}

	/**
	 * Mirrors skipSong with the REWIND action.
	 */
	public void rewindSong() {
		if (released) {
			return;
		}

		if (isPlaying()) {
			getActivity().startService(new Intent("com.app.musicplayer.action.REWIND").setPackage(getActivity().getPackageName()));
			if (paused) {
				paused = false;
			}
		}
	}

	/**
	 * An empty art URL falls back to the launcher icon. The favourite star is set here, and reset
	 * for a song that is not a favourite.
	 */
	private void updateSongInfo() {
		if (released) {
			return;
		}

		// Runs only while playing, so a paused song keeps its last art and star.
		if (isPlaying()) {

			if (!"".equals(((MainActivity) getActivity()).musicService.getAlbumArt())) {
				albumArt.setImageUrl(((MainActivity) getActivity()).musicService.getAlbumArt(), imageLoader);
			} else {
				albumArt.setImageResource(R.drawable.ic_launcher);
			}

			// The star is lit only when the favourites set exists, the service has items, and the
			// set contains the track at the service's current index.
			if (FavoritesStore.getFavorites() != null && ((MainActivity) getActivity()).musicService.getItems() != null && FavoritesStore.getFavorites().contains(((MainActivity) getActivity()).musicService.getItems().get(((MainActivity) getActivity()).musicService.getIndex()).track)) {
				favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_action_important));
			} else {
				favButton.setBackgroundResource(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.start_icon : R.drawable.starticondark);
			}
		}

	}

	/**
	 * Called each tick with the current duration. It refreshes song info only when the value
	 * changes. For example, going from 215000 to 180000 calls updateSongInfo once, and later ticks
	 * at 180000 skip it.
	 */
	private void setTrackTime(long trackTime) {
		if (lastTrackTime != trackTime) {
			lastTrackTime = trackTime;
			updateSongInfo();
		}
	}

	/**
	 * Uses the same change test as setTrackTime. It sets the title and builds a fresh
	 * DashBoardAdapter that marks the service index, replacing any animation wrapper. The dismiss
	 * callback reads the songAdapter field, so it then acts on the new adapter.
	 */
	private void refreshSongList(int length) {
		if (lastTrackLength != length) {
			lastTrackLength = length;
			// runOnUiThread runs the block at once when already on the UI thread and otherwise
			// queues it there.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((TextView) rootView.findViewById(R.id.songTitle)).setText("" + ((MainActivity) getActivity()).musicService.getTitle());
					((TextView) rootView.findViewById(R.id.songTitle)).invalidate();
					songAdapter = new DashBoardAdapter(((MainActivity) getActivity()).musicService.getItems(), getActivity());
					songAdapter.setSelectedPosition(((MainActivity) getActivity()).musicService.getIndex());
					((EnhancedListView) rootView.findViewById(R.id.song_list)).setAdapter(songAdapter);
					((EnhancedListView) rootView.findViewById(R.id.song_list)).postInvalidateDelayed(200);
				}
			});
		}
	}

	/**
	 * rootView must already be inflated. Creates the handler and the one-second progress task,
	 * wires the controls, then starts the task.
	 */
	private void initPlayerViews() {
		handler = new Handler();
		// The task reschedules itself at the end even when released is set. Only removeCallbacks
		// in onPause stops it, and that clears every pending post of this runnable.
		progressTask = new Runnable() {
			public void run() {
				if (!released) {

					if (isPlaying()) {
						// Inside the isPlaying branch, getDuration returns the service's real
						// duration, so the max tracks the song that is playing.
						if (progressBar.getMax() != getDuration()) {
							progressBar.setMax(getDuration());
						}

						// If the service had no items when the list was first built, this retries
						// once items may exist.
						if (((MainActivity) getActivity()).musicService.getItems() == null || ((MainActivity) getActivity()).musicService.getItems().size() == 0) {
							initSongList();
						}


						if (elapsedTimeView != null) {
							elapsedTimeView.setText(formatTime(getCurrentPosition()));
						}
						progressBar.setProgress(getCurrentPosition());
						// The same duration value feeds both change detectors, rebuilding the list
						// and then the art and star.
						refreshSongList(getDuration());
						setTrackTime(getDuration());

					}

					// The menu icon is refreshed every tick, so it follows playback changes made
					// outside this screen.
					if (isPlaying()) {
						if (((MainActivity) getActivity()).optionsMenu != null) {
							((MainActivity) getActivity()).optionsMenu.findItem(R.id.menu_play).setIcon(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_pause_light : R.drawable.ic_action_pause);
						}
					} else {
						if (((MainActivity) getActivity()).optionsMenu != null) {
							((MainActivity) getActivity()).optionsMenu.findItem(R.id.menu_play).setIcon(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_play_light : R.drawable.ic_action_play);
						}
					}
				}


				handler.postDelayed(this, 1000);
			}
		};
		// Used by albumArt.setImageUrl in updateSongInfo.
		imageLoader = RequestManager.getInstance(getActivity()).getImageLoader();
		elapsedTimeView = (TextView) rootView.findViewById(R.id.elapsed_time);
		totalTimeView = (TextView) rootView.findViewById(R.id.total_time);
		progressBar = (SeekBar) rootView.findViewById(R.id.songProgressBar);
		albumArt = (ExtendedImageView) rootView.findViewById(R.id.song_art);
		songList = (EnhancedListView) rootView.findViewById(R.id.song_list);
		overflowButton = (Button) rootView.findViewById(R.id.overflow);
		// Toggles between the album art and the song list; exactly one of them is visible after
		// each click.
		overflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (albumArt.getVisibility() == View.VISIBLE) {
					albumArt.setVisibility(View.GONE);
					songList.setVisibility(View.VISIBLE);
				} else {
					albumArt.setVisibility(View.VISIBLE);
					songList.setVisibility(View.GONE);
				}
			}
		});

		favButton = (Button) rootView.findViewById(R.id.fav);
		// Adds or removes the current track in the favourites store and flips the star icon to
		// match.
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts on the track the service is playing now.
				position = ((MainActivity) getActivity()).musicService.getIndex();
				if (((MainActivity) getActivity()).musicService.getItems() != null && ((MainActivity) getActivity()).musicService.getItems().get(position) != null && ((MainActivity) getActivity()).musicService.getItems().get(position).track != null) {
					if (!FavoritesStore.getFavorites().contains(((MainActivity) getActivity()).musicService.getItems().get(position).track)) {
						FavoritesStore.addFavorite(((MainActivity) getActivity()).musicService.getItems().get(position).track);
						favButton.setBackgroundResource(R.drawable.ic_action_important);
					} else {
						FavoritesStore.removeFavorite(((MainActivity) getActivity()).musicService.getItems().get(position).track);
						favButton.setBackgroundResource(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.start_icon : R.drawable.starticondark);
					}
				}
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser check ignores the setProgress calls from the progress task;
				// otherwise every tick would seek to the current position.
				if (fromUser && isPlaying()) {
					// the bar's max is the track duration, so progress is already a position in ms
					seekTo(progress);

				}
			}
		});

		((Button) rootView.findViewById(R.id.btn_prev)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playPrevious();
			}
		});

		((Button) rootView.findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playNext();
			}
		});

		playButton = (Button) rootView.findViewById(R.id.btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePlayback();
			}
		});

		// Starts polling at once. onResume also posts the task after a one-second delay.
		handler.post(progressTask);

	}

	/**
	 * Without a ready service, this only asks the activity to connect. When stopped and not
	 * paused, it plays the next index. On the last item, for example index 9 of 10, playIndex(10)
	 * fails its bound check and only logs.
	 */
	public void playNext() {
		if (((MainActivity) getActivity()).serviceReady) {
			if (((MainActivity) getActivity()).musicService == null) startMusicService();

			if (isPlaying()) {
				// Each action is posted to the main looper, so it runs after the current click
				// handling finishes.
				new Handler().post(new Runnable() {
					public void run() {
						skipSong();
						handler.post(progressTask);
					}
				});
			} else {
				try {
					new Handler().post(new Runnable() {
						public void run() {
							if (paused) {
								start();
							} else {
								position = ((MainActivity) getActivity()).musicService.getIndex();
								playIndex(position + 1);
							}
							handler.post(progressTask);
						}
					});

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} else {
			((MainActivity) getActivity()).connect();
		}
	}

	/**
	 * Swaps the play button and menu icon before pausing or starting, so the UI shows the next
	 * state at once.
	 */
	public void togglePlayback() {
		if (((MainActivity) getActivity()).serviceReady) {
			if (((MainActivity) getActivity()).musicService == null) startMusicService();

			if (isPlaying()) {
				new Handler().post(new Runnable() {
					public void run() {
						// setBackground exists from JELLY_BEAN on, so older versions use
						// setBackgroundDrawable.
						int sdk = Build.VERSION.SDK_INT;
						if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
							playButton.setBackgroundDrawable(getResources().getDrawable(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_play_light : R.drawable.ic_action_play));
						} else {
							playButton.setBackground(getResources().getDrawable(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_play_light : R.drawable.ic_action_play));
						}
						((MainActivity) getActivity()).optionsMenu.findItem(R.id.menu_play).setIcon(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_play_light : R.drawable.ic_action_play);
						pause();
						AppConfig.log("song paused");
					}
				});
			} else {
				try {
					new Handler().post(new Runnable() {
						public void run() {
							int sdk = Build.VERSION.SDK_INT;
							if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
								playButton.setBackgroundDrawable(getResources().getDrawable(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_pause_light : R.drawable.ic_action_pause));
							} else {
								playButton.setBackground(getResources().getDrawable(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_pause_light : R.drawable.ic_action_pause));
							}
							((MainActivity) getActivity()).optionsMenu.findItem(R.id.menu_play).setIcon(MainActivity.themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_pause_light : R.drawable.ic_action_pause);

							AppConfig.log("song picked");
							if (paused) {
								start();
							} else {
								position = ((MainActivity) getActivity()).musicService.getIndex();
								// With nothing paused or playing, this restarts the service's
								// current index from the start.
								playIndex(position);
							}
							handler.post(progressTask);
						}
					});

				} catch (Exception e) {

					e.printStackTrace();
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
		} else {
			((MainActivity) getActivity()).connect();
		}
	}

	/**
	 * At index 0, playIndex(-1) fails its i >= 0 check, so nothing plays.
	 */
	public void playPrevious() {
		if (((MainActivity) getActivity()).serviceReady) {
			if (((MainActivity) getActivity()).musicService == null) startMusicService();

			if (isPlaying()) {
				new Handler().post(new Runnable() {
					public void run() {
						rewindSong();
						handler.post(progressTask);
					}
				});
			} else {
				try {
					new Handler().post(new Runnable() {
						public void run() {
							if (paused) {
								start();
							} else {
								position = ((MainActivity) getActivity()).musicService.getIndex();
								playIndex(position - 1);
							}

							handler.post(progressTask);
						}
					});


				} catch (Exception e) {

					e.printStackTrace();
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
		} else {
			((MainActivity) getActivity()).connect();
		}
	}

	/**
	 * Builds the swipeable song list from the service's items. If the service is not ready, it
	 * connects and starts the service instead, and the progress task retries later.
	 */
	private void initSongList() {
		if (((MainActivity) getActivity()).serviceReady && ((MainActivity) getActivity()).musicService != null) {

			if (((MainActivity) getActivity()).musicService != null && ((MainActivity) getActivity()).serviceReady) {
				songList = (EnhancedListView) rootView.findViewById(R.id.song_list);
				songList.setSwipingLayout(R.id.swipe_layout);
				// The keys dialog_title, items_id and pref_key match what DialogPicker reads from
				// its arguments.
				undoBundle = new Bundle();
				undoBundle.putInt("dialog_title", R.string.pref_undo_style_title);
				undoBundle.putInt("items_id", R.array.undo_style);
				undoBundle.putString("pref_key", "de.timroes.android.listviewdemo.UNDO_STYLE");

				swipeBundle = new Bundle();
				swipeBundle.putInt("dialog_title", R.string.pref_swipe_direction_title);
				swipeBundle.putInt("items_id", R.array.swipe_direction);
				swipeBundle.putString("pref_key", "de.timroes.android.listviewdemo.SWIPE_DIRECTION");

				applySwipeSetting(ControlGroup.SWIPE_TO_DISMISS, getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("de.timroes.android.listviewdemo.SWIPE_TO_DISMISS", false));


				position = ((MainActivity) getActivity()).musicService.getIndex();

				AppConfig.log("position " + position + " size " + ((MainActivity) getActivity()).musicService.getItems());
				// The list is populated only when the service index falls inside its items.
				if (((MainActivity) getActivity()).musicService.getItems() != null && ((MainActivity) getActivity()).musicService.getItems().size() > position) {

					currentItem = ((MainActivity) getActivity()).musicService.getItems().get(position);
					songAdapter = new DashBoardAdapter(((MainActivity) getActivity()).musicService.getItems(), getActivity());
					// setAbsListView gives the animation wrapper the list whose scrolling it
					// animates.
					swipeAdapter = new SwingBottomInAnimationAdapter(songAdapter);
					swipeAdapter.setAbsListView(songList);
					songList.setAdapter(swipeAdapter);

					songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							playIndex(i);
						}

					});

					songList.setDismissCallback(new EnhancedListView.OnDismissCallback() {
						@Override
						public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, final int position) {
							// The item is read before removal, so undo can reinsert that same
							// object at the same position.
							final Item item = songAdapter.getItemAt(position);
							songAdapter.removeItem(position);

							return new EnhancedListView.Undoable() {
								@Override
								public void undo() {
									songAdapter.addItem(position, item);
								}
							};
						}
					});
				}

			}
		} else {
			((MainActivity) getActivity()).connect();
			startMusicService();
		}
	}


	/**
	 * Shows a single-choice list titled from the arguments and preselected with the int stored
	 * under pref_key, which defaults to 0. A tap commits the chosen index under that key and
	 * closes the dialog.
	 */
	public static class DialogPicker extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Bundle args = getArguments();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(args.getInt("dialog_title"));
			builder.setSingleChoiceItems(args.getInt("items_id"), getActivity().getPreferences(Context.MODE_PRIVATE).getInt(args.getString("pref_key"), 0), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialogInterface, int which) {
					getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(args.getString("pref_key"), which).commit();
					dialogInterface.dismiss();
				}

			});

			return builder.create();
		}

	}

	/**
	 * Its only constant is the key passed to applySwipeSetting.
	 */
	enum ControlGroup {

		SWIPE_TO_DISMISS
	}

	private void applySwipeSetting(ControlGroup key, boolean value) {
	}

	Bundle undoBundle;
	Bundle swipeBundle;

	/**
	 * An inner class, so it reaches this fragment's views and service access. Every action in
	 * onResume's filter leads to the same refresh.
	 */
	public class MusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshOnIntent(intent);

		}

		private void refreshOnIntent(Intent intent) {
			updateSongInfo();
			// a value that always differs forces the song list to be rebuilt
			refreshSongList((int) System.currentTimeMillis());
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the view to the container.
		rootView = inflater.inflate(R.layout.song_detail_activity, container, false);
		setRootView(rootView);
		// The retained instance keeps its fields across configuration changes, but onCreateView
		// still rebuilds the views, the handler and the task each time.
		setRetainInstance(true);


		// initPlayerViews runs first because it creates the handler and progressTask, which
		// initSongList's later retries and onResume rely on.
		initPlayerViews();
		initSongList();

		musicReceiver = new MusicReceiver();

		return rootView;
	}

	/**
	 * Does nothing until the activity has a service intent.
	 */
	private void startMusicService() {
		if (((MainActivity) getActivity()).serviceIntent != null) {
			getActivity().startService(((MainActivity) getActivity()).serviceIntent);
		}
	}


	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Reports no audio session id and no buffering, as fixed values.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Returns 0 unless the service is ready and playing, so a paused song shows 00:00 once the bar
	 * updates.
	 */
	@Override
	public int getCurrentPosition() {
		if (((MainActivity) getActivity()).musicService != null && ((MainActivity) getActivity()).serviceReady && ((MainActivity) getActivity()).musicService.isPlaying()) {
			return ((MainActivity) getActivity()).musicService.getPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Returns 0 when detached, so callers during teardown get a value and not an exception.
	 */
	@Override
	public int getDuration() {

		if (getActivity() == null) {
			return 0;
		}

		if (((MainActivity) getActivity()).musicService != null && ((MainActivity) getActivity()).serviceReady && ((MainActivity) getActivity()).musicService.isPlaying()) {
			return ((MainActivity) getActivity()).musicService.getDuration();
		} else {
			return 0;
		}

	}

	/**
	 * Returns false when detached, when the service is not ready, or when it is null; each
	 * playback decision in this class branches on it.
	 */
	@Override
	public boolean isPlaying() {

		if (getActivity() == null) {
			return false;
		}

		if (getActivity() != null && ((MainActivity) getActivity()).serviceReady && ((MainActivity) getActivity()).musicService != null) {
			return ((MainActivity) getActivity()).musicService.isPlaying();
		}

		return false;
	}

	/**
	 * paused is set only when the service is reachable, so a pause request without a service
	 * leaves later buttons on the track-choosing path.
	 */
	private void pauseFromActivity() {
		if (getActivity() != null && ((MainActivity) getActivity()).serviceReady && ((MainActivity) getActivity()).musicService != null) {
			paused = true;
			AppConfig.log("pause player called from Activity");
			getActivity().startService(new Intent("com.app.musicplayer.action.PAUSE").setPackage(getActivity().getPackageName()));
		}
	}

	@Override
	public void pause() {
		pauseFromActivity();
	}

	/**
	 * Only called by the seek bar while isPlaying is true, which already required a ready,
	 * non-null service.
	 */
	@Override
	public void seekTo(int i) {
		((MainActivity) getActivity()).musicService.seekTo(i);
	}

	/**
	 * Resumes by calling the service directly rather than by sending an intent.
	 */
	@Override
	public void start() {
		paused = false;
		((MainActivity) getActivity()).musicService.play();
	}


	@Override
	public void onClick(View view) {

	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	private boolean serviceBound = false;
	private boolean receiverRegistered = false;

	@Override
	public void onResume() {
		super.onResume();
		// Restarts polling that onPause stopped.
		handler.postDelayed(progressTask, 1000);
		updateSongInfo();

		AppConfig.log("saerchfragment on resume called");
		try {
			final IntentFilter musicActions = new IntentFilter();
			musicActions.addAction("com.app.musicplayer.action.PLAY");
			musicActions.addAction("com.app.musicplayer.action.TOGGLE_PLAYBACK");
			musicActions.addAction("com.app.musicplayer.action.PLAY_SONG");
			musicActions.addAction("com.app.musicplayer.action.PAUSE");
			musicActions.addAction("com.app.musicplayer.action.STOP");
			musicActions.addAction("com.app.musicplayer.action.SKIP");
			musicActions.addAction("com.app.musicplayer.action.REWIND");
			musicActions.addAction("com.app.musicplayer.action.URL");
			musicActions.addAction("com.app.musicplayer.action.ACTION_ADD_NEXT");
			// Register broadcast receiver
			LocalBroadcastManager.getInstance(App.appContext).registerReceiver(musicReceiver, musicActions);
			AppConfig.log("searchReceiver Registered");
			// The flag lets onPause unregister only a receiver that was actually registered.
			receiverRegistered = true;

		} catch (Exception e) {
			AppConfig.log("exception in registering receiver");
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (receiverRegistered) {
			receiverRegistered = false;
			LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(musicReceiver);
		}

		// Stops the one-second polling while the fragment is not in the foreground.
		handler.removeCallbacks(progressTask);

	}

}
