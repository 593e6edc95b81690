/*
 * Builds the settings dialog. It inflates the layout, appends a medium-rectangle ad to the bottom
 * of a linear layout and loads it, applies the host activity's typeface to the controls, and wires
 * buttons that open the intro screen, the directory chooser, store pages and the about screen. The
 * download location text is set when the view is created and read again in onResume, so a change
 * made while the dialog was covered shows on return. The Wi-Fi checkbox mirrors the
 * "CHECK_FOR_INTERNET" preference in MusicStore. The host must be a BaseActivity, because
 * getActivity() is cast to it.
 */
package com.lantelor.play.music.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.AppConfig;
import unnamed.MusicStore;

public class SettingsDialog extends DialogFragment{

	Button downloadButton;
	
	TextView downloadLocText;
	
	Button helpButton;
	
	Button moreButton;
	Button rateButton;
	
	Button aboutButton;
	
	View.OnClickListener emptyClickListener;
	private AdView adView;
	/**
	 * Host activity cast once in onCreateView; dismiss relies on it to call initRandom, so it must
	 * be set by view creation before dismiss runs.
	 */
	BaseActivity activity;
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_dialog, container, false);

		// The fragment instance survives configuration changes, but onCreateView still runs again
		// and builds a new AdView and listeners each time; onDestroyView destroys the old AdView.
		setRetainInstance(true);
		adView = new AdView(getActivity());
		int orientation  = getActivity().getRequestedOrientation();
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		}
		else
		{
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		}
		// Size and unit id are both set before loadAd further down, as the ads library needs them
		// in place before a request is made.
		adView.setAdUnitId(AppConfig.adBannerUnitId);
		activity = (BaseActivity) getActivity();
		AdRequest adRequest = new AdRequest.Builder().build();
		LinearLayout linearLayout=((LinearLayout) rootView.findViewById(R.id.lin_lay));
		
		// The ad spans the full width of the layout and takes only the height the loaded ad needs.
		LinearLayout.LayoutParams adViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		adView.setLayoutParams(adViewLp);
		// Bottom gravity pushes the layout's children, the ad included, toward its lower edge.
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.addView(adView);
		adView.loadAd(adRequest);
		downloadButton = (Button) rootView.findViewById(R.id.btn_download_loc);
		
		
		
		helpButton = (Button) rootView.findViewById(R.id.btn_help);
		moreButton = (Button) rootView.findViewById(R.id.btn_more);
		rateButton = (Button) rootView.findViewById(R.id.btn_rate_this);
		aboutButton = (Button) rootView.findViewById(R.id.btn_about);
		
		downloadLocText = (TextView) rootView.findViewById(R.id.txt_download_loc);
		// One typeface from the host is applied to every button, the location text and the
		// checkbox so the dialog matches the rest of the app.
		Typeface typeface = ((BaseActivity)getActivity()).typeface;
		downloadButton.setTypeface(typeface);
		helpButton.setTypeface(typeface);
		moreButton.setTypeface(typeface);
		rateButton.setTypeface(typeface);
		aboutButton.setTypeface(typeface);
		downloadButton.setTypeface(typeface);
		

		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Help opens the intro screens as a separate activity rather than inside the
				// dialog.
				getActivity().startActivity(new Intent(getActivity(), IntroActivity.class));
			}
		});
		
		TextView textView = (TextView) rootView.findViewById(R.id.txt_download_loc);
		textView.setTypeface(typeface);
		// Initial value only; onResume sets the same text again each time the dialog comes back to
		// the foreground.
		textView.setText(App.getDownloadDirectory(getActivity()));

		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing a directory is left to the host activity; nothing here receives the
				// result, and the text is refreshed by onResume instead.
				AppConfig.log("download button clicked", "download button clicked");
				((BaseActivity)getActivity()).showDirectoryChooser();
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When AppConfig.amazonStore is set, a different store page built from the
				// package name is opened, with no fallback if nothing can handle it.
				if(AppConfig.amazonStore){
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" +getActivity().getPackageName() +"&showAll=1" )));
				}
				else
				{
					// The web search by publisher is tried first; if no installed app can open it,
					// the market-scheme search for the same publisher is used.
					try {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreSearchUrl())));
					}
					catch (ActivityNotFoundException e ){
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketString())));
					}
				}

				
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(AppConfig.amazonStore){
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" +getActivity().getPackageName() +"&showAll=1" )));
				}
				else
				{
					// Rating tries the market-scheme details page for this package first, which
					// opens the store app, and falls back to the web details page when no app
					// handles that scheme.
					try {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getActivity().getPackageName())));

					} catch (ActivityNotFoundException e) {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ getActivity().getPackageName())));
					}
				}

			}
		});
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), AboutLicenseDialogActivity.class));
			}
		});
		
		emptyClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		};
		
		final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.chk_wifi);
		// When the preference has never been written, the checkbox starts checked.
		boolean checkForInternet = MusicStore.getInstance().getBooleanPref("CHECK_FOR_INTERNET", true);
		checkBox.setChecked(checkForInternet);
		checkBox.setTypeface(typeface);
		// Each toggle is written to the preference at once, so no separate save step is needed
		// when the dialog closes.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MusicStore.getInstance().setBooleanPref("CHECK_FOR_INTERNET", isChecked);
			}
		});
		return rootView;
	}

	/**
	 * Web URL searching the store by publisher name, used first by the more button.
	 */
	private String getStoreSearchUrl() {
		return "https://play.google.com/store/search?q=pub:Sample Studio";
	}

	/**
	 * Market-scheme form of the same publisher search, used only when the web URL cannot be
	 * opened.
	 */
	private String getMarketString() {
		return "market://search?q=pub:Sample Studio";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the download directory so a location changed elsewhere is shown without
		// recreating the view.
		downloadLocText.setText(App.getDownloadDirectory(getActivity()));
	}
	
	@Override
	public void onDestroyView() {
		// Each view creation makes a new AdView, so each is destroyed with its view.
		adView.destroy();
		super.onDestroyView();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// After the dialog closes, the host is told to run initRandom and the ad view is
		// destroyed.
		activity.initRandom();
		adView.destroy();
	}
	
}
