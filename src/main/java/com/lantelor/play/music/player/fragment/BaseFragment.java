package com.lantelor.play.music.player.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantelor.play.music.player.App;

/**
 * This class defines a fragment base. The BaseFragment class simplifies the
 * process for creating fragments.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Stored only. Nothing in this class reads it back.
	 */
	private View rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the application object is App; any other Application class fails this cast.
		App application = (App) getActivity().getApplication();
		Tracker tracker = application.getTracker(App.TrackerName.TRACKER);
		// Each hit is reported under the concrete subclass name, such as ChartFragment.
		tracker.setScreenName(this.getClass().getCanonicalName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	protected void setRootView(View rootView) {
		this.rootView = rootView;
	}

	/**
	 * Sets the activity title to this fragment's title.
	 */
	protected void updateTitle() {
		// Requires the fragment to be attached; otherwise there is no activity to set the title
		// on.
		Activity activity = getActivity();
		activity.setTitle(getTitleResId());
	}

	/**
	 * Returns the title resource id. This must be overriden in the derived class.
	 *
	 * @return the title resource id
	 */
	public abstract int getTitleResId();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button returns to the parent activity declared for the host activity.
				NavUtils.navigateUpFromSameTask(getActivity());
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
