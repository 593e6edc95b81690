/*
 * Shows a full-screen list of promoted apps and keeps it current while the screen is visible.
 * onCreate gives the adapter an empty list. onResume registers AdReceiver with the local broadcast
 * manager, swaps in any locally saved apps, and asks AdsHelper to fetch fresh ones. Broadcasts
 * with action "ad_axtion" and type 26 replace the list contents in shuffled order, and onPause
 * unregisters the receiver, so updates arrive only between resume and pause.
 */
package com.app.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppsAdapter;
import unnamed.AdsHelper;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.Logger;

public class AdActivity extends Activity{

	/**
	 * Created once in onCreate, so the same instance is passed to both registerReceiver in
	 * onResume and unregisterReceiver in onPause.
	 */
	AdReceiver receiver;
	AppsAdapter adapter;
	ListView appsList;
	/**
	 * The receiver refills whichever list this field holds at the time, which may be the one from
	 * onCreate or the saved list assigned in onResume.
	 */
	ArrayList<Apps> apps;
	
	private boolean pendingRegister = false;
	private int lastType = 0;
	/**
	 * Set only after registerReceiver returns without throwing, so onPause never unregisters a
	 * receiver that was not added.
	 */
	private boolean registered = false;
	
	private void initAppsList()
	{
		appsList = (ListView) findViewById(R.id.apps_list);
	}
	
	public void onClose(View v)
	{
		finish();
	}
	/**
	 * Only the btn_close id closes the screen; clicks from any other view are ignored.
	 */
	public void onClickOld(View view) {

		switch (view.getId()) {
		case R.id.btn_close:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		// The window fills the screen in both width and height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		initAppsList();
		receiver = new AdReceiver();
		appsList = (ListView) findViewById(R.id.apps_list);
		
		apps = new ArrayList<Apps>();
		adapter = new AppsAdapter(AdActivity.this, apps);
		appsList.setAdapter(adapter);
		appsList.setVisibility(View.VISIBLE);
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so it does nothing here; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
	
	public class AdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);

		}

	
		private void handleIntent(Intent intent) {
			// A missing "type" extra reads as -1 and falls to the default case, as does any other
			// type, such as the 9 that AdService sends on network errors.
			if (intent != null && intent.getAction().equals("ad_axtion")) {
				switch (intent.getIntExtra("type", -1)) {
				case 26:
					// The list is refilled in place rather than reassigned, so it stays the same
					// object that was passed to the adapter.
					apps.clear();
					apps.addAll(intent.<Apps>getParcelableArrayListExtra("data"));
					
					// The order changes on every broadcast, even when the data is identical.
					Collections.shuffle(apps);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.log("notify data set called");
							adapter.notifyDataSetChanged();
						}
					});

					break;
				
				default:
					break;
				}
			}

		}
		
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(registered)
		{
			registered = false;
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("ad_axtion");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
			Logger.log("searchReceiver Registered");
			registered = true;
		}catch(Exception e){Logger.log("exception in registering receiver");}
		
		// Saved apps are shown at once, before the fetch below returns; when none are saved, the
		// list from onCreate or from the last broadcast stays.
		if(AdsHelper.getLocalApps(getApplicationContext()).size() > 0)
		{
			apps = AdsHelper.getLocalApps(getApplicationContext());
			adapter = new AppsAdapter(AdActivity.this, apps);
			appsList.setAdapter(adapter);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.log("notify data set called");
					adapter.notifyDataSetChanged();
				}
			});
		}
		// Runs on every resume, and its results can only reach the list through the receiver
		// registered above.
		AdsHelper.fetchApps(getApplicationContext());
		
	}

	
}
