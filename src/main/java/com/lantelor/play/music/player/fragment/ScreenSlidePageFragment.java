/*
 * Shows one page of help text. onCreate reads the "page" argument, and onCreateView uses it to
 * pick a heading and body string, then turns links in the body into clickable spans.
 */
package com.lantelor.play.music.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

public class ScreenSlidePageFragment extends Fragment {

	private int pageIndex;
	/**
	 * This array and textIds run in parallel, so the same index gives the heading and text of one
	 * topic.
	 */
	private int[] headingIds = {R.string.help_heading_search, R.string.help_heading_chart,
			R.string.help_heading_caution, R.string.help_heading_feedback};

	private int[] textIds = {R.string.help_text_search, R.string.help_text_chart,
			R.string.help_text_caution, R.string.help_text_feedback};

	public ScreenSlidePageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set and "page" must be 0 to 3, because onCreateView indexes both
		// four-item arrays with it.
		pageIndex = getArguments().getInt("page");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

		TextView heading = (TextView) rootView.findViewById(R.id.txt_heading);
		heading.setText(headingIds[pageIndex]);

		TextView body = (TextView) rootView.findViewById(android.R.id.text1);
		body.setText(textIds[pageIndex]);

		// Linkify.ALL makes web URLs, email addresses, phone numbers and map addresses clickable.
		Linkify.addLinks(body, Linkify.ALL);

		return rootView;
	}

}
