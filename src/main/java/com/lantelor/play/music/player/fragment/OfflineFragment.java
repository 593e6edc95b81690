/*
 * Loads a list of Item objects through a DataLoader run on a BackgroundTask and shows them in an
 * animated list. onCreateView starts the retrieval and first binds an adapter over the current
 * items. onTaskComplete then takes the loader's items and, if an activity is still attached,
 * rebuilds the adapter on the UI thread. The activity field, set in onAttach and cleared in
 * onDetach, is the only guard against a completion that arrives after detachment.
 */
package com.lantelor.play.music.player.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Item;

import java.util.ArrayList;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import unnamed.AppConfig;
import unnamed.BackgroundTask;
import unnamed.DashBoardAdapter;
import unnamed.DataLoader;

public class OfflineFragment extends BaseFragment implements BackgroundTask.TaskCallback
{

	DataLoader retriever;
	DashBoardAdapter adapter;
	ArrayList<Item> items = new ArrayList<Item>();
	ListView listView;
	SwingBottomInAnimationAdapter wrapperAdapter;
	Activity activity = null;

	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach()
	{
		// A retrieval that completes after this builds no adapter.
		super.onDetach();
		activity = null;
	}

	@Override
	public void onTaskComplete()
	{
		
		// The loader's items replace the field before the attach check, so they are kept even when
		// no activity is there to show them.
		items = (ArrayList) retriever.items;
		AppConfig.log("Retriever Prepared" + items);
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{

					adapter = new DashBoardAdapter(items, getActivity());
					wrapperAdapter = new SwingBottomInAnimationAdapter(adapter);
					wrapperAdapter.setAbsListView(listView);
					listView.setAdapter(wrapperAdapter);

				}
			});
		}

	}
	@Override
	public int getTitleResId()
	{
		return 0;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.fragment_chart, container, false);
		setRetainInstance(true);
		startRetrieval();

		listView = (ListView) rootView.findViewById(R.id.lv_main);
		adapter = new DashBoardAdapter(items, getActivity());
		wrapperAdapter = new SwingBottomInAnimationAdapter(adapter);
		wrapperAdapter.setAbsListView(listView);
		listView.setAdapter(wrapperAdapter);

		return rootView;
	}
	

	private void startRetrieval()
	{

		// Each call creates a new DataLoader and a new task; the loader is kept in the retriever
		// field because onTaskComplete reads its items.
		retriever=new DataLoader(getActivity().getContentResolver());
		// Execute the Retrieval of data in background thread
		BackgroundTask task = new BackgroundTask(retriever, this);
		task.execute();

	}

}
