/*
 * Shows one promoted app's ad banner and opens that app's store page on tap. Nothing loads unless
 * the app field is set before onCreateView or onResume, which both call loadBanner. loadBanner
 * requests the adBanner URL through the shared Volley ImageLoader and sets loaded only once a
 * bitmap is shown. Taps are ignored until then, and onPause clears the flag so the next onResume
 * loads the image again.
 */
package com.app.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;
import unnamed.Logger;
import unnamed.VolleyManager;

public class BannerFragment extends Fragment {
	View view;
	ImageLoader imageLoader ;
	Apps app;
	/**
	 * Gates both taps and reloading; the image callbacks, the UI runnable and onPause all write
	 * it.
	 */
	boolean loaded = false;
	
	@Override
	public void onPause()
	{
		super.onPause();
		loaded = false;
	}
	
	public void loadBanner()
	{
		if(app != null)
		{
		Logger.log("initFragment Called for "+app.adBanner.replace("\\", ""));
			// Once the banner is shown, later calls make no new request until onPause clears the
			// flag.
			if(!loaded)
			{
				view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				imageLoader.get(app.adBanner.replace("\\", ""), new ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						loaded = false;
						Logger.log("Imageloader error"+error);
					}
					
					@Override
					public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
						
						// Volley's ImageLoader calls back at once with a null bitmap when the
						// image is not cached, then again when it arrives; the null case only
						// keeps loaded false.
						if(response.getBitmap() != null && view != null)
						{
							Logger.log("Imageloader response was not null");
							
							// The fragment may no longer be attached to an activity when the image
							// arrives, and in that case the bitmap is dropped.
							if(getActivity() != null)
							getActivity().runOnUiThread(new Runnable(){
								@Override
								public void run() {
									((ImageView) view.findViewById(R.id.banner)).setImageBitmap(response.getBitmap());
									view.findViewById(R.id.progress).setVisibility(View.GONE);
									((ImageView) view.findViewById(R.id.banner)).invalidate();
									view.invalidate();
									loaded = true;
									 
								}
							});
							
						}else {loaded = false;Logger.log("Imageloader response was null "+response.getBitmap());}
					}
				});
			}
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		loadBanner();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.banner_fragment, container, false);
		// Keeps this fragment instance, and so its app field, across configuration changes.
		setRetainInstance(true);
		imageLoader = VolleyManager.getInstance(getActivity().getApplicationContext()).getImageLoader();
		

		 view.setOnTouchListener(new View.OnTouchListener(){

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	Logger.log("on click curent app"+app+" loaded"+loaded);
		        	// Only the end of a tap counts; the click listener then opens the store once.
		        	if(app != null && loaded==true && event.getAction() == MotionEvent.ACTION_UP)
		        	{
		        		v.performClick();
		        	}
		            // Consuming every touch stops the view's own click detection, so clicks arrive
		            // only through the performClick call above.
		            return true;
		        }

		    });
		 
		 view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Logger.log("on click curent app"+app+" loaded"+loaded);
				if(app != null && loaded==true)openStore(app);
				
			}
		 });
		 
		 loadBanner();
		
		 return view;
		
	}

	
	private void openStore (Apps app) {
		if (app.pkg != null) {
			try {
				// The market scheme opens an installed store app; when no activity handles it, the
				// web store page is opened instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.pkg));
				startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.pkg));
				startActivity(intent);
			}
		}
	}


}
