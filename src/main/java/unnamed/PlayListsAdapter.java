/*
 * Binds a list of playlists to rows that show a title cut to 70 characters, a creation-date
 * prefix, a track count and artwork loaded by URL. Rows are reused through the ViewHolder stored
 * as each view's tag, so child views are looked up only when a row is first inflated. The
 * typeface, image loader and inflater are built once in the constructor and shared by every row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.widgets.ExtendedImageView;

import java.util.ArrayList;

public class PlayListsAdapter extends BaseAdapter {

	int layoutResId;
	Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	ArrayList<PlayLists> playLists;
	Typeface typeface;

	/**
	 * A null cx falls back to App.appContext. This must happen before the font, image loader and
	 * inflater are built from the context.
	 */
	public PlayListsAdapter(Context cx, int id, ArrayList<PlayLists> playLists) {
		layoutResId = R.layout.play_list_item;
		context = cx;
		this.playLists = playLists;
		if (context == null) {
			context = App.appContext;
		}
		typeface = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/" + AppConfig.getFontName());
		imageLoader = RequestManager.getInstance(context).getImageLoader();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Object getItem(int pos) {
		return getPlayList(pos);
	}

	public int getCount() {
		return playLists.size();
	}

	/**
	 * Returns null for a position at or past the end instead of throwing. A negative position
	 * still throws from ArrayList.get.
	 */
	public PlayLists getPlayList(int position) {
		return (playLists.size() > position) ? playLists.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// When position equals AppConfig.adsFirstPosition and is a multiple of AppConfig.adsFrequency,
		// convertView is returned as is, which may be null.
		if ((position == AppConfig.adsFirstPosition && (position % AppConfig.adsFrequency) == 0)) {
			// Do nothing, return the empty view
			return v;
		}

		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.play_list_item, new RelativeLayout(context));

			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.song_title);
			holder.subTitleView = (TextView) v.findViewById(R.id.song_sub_title);
			// The subtitle is made bold once, when the holder is created, and reused rows keep
			// that style.
			holder.subTitleView.setTypeface(null, Typeface.BOLD);
			holder.subTitleNewView = (TextView) v.findViewById(R.id.song_sub_title_new);
			holder.logoView = (ExtendedImageView) v.findViewById(R.id.filelogoView);
			holder.menuButton = (Button) v.findViewById(R.id.menu);
			holder.menuButton.setVisibility(View.GONE);
			holder.downloadView = (ImageView) v.findViewById(R.id.download);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		PlayLists pl = playLists.get(position);

		if (pl != null && pl.title != null) {
			// A 100-character title becomes substring(0, 70), its first 70 characters, while a
			// 40-character title is kept whole.
			holder.titleView.setText(pl.title.substring(0, pl.title.length() > 70 ? 70 : pl.title.length()));

			// set font
			if (holder.titleView.getTypeface() != null && holder.titleView.getTypeface() != typeface) {
				holder.titleView.setTypeface(typeface);
			}
		}
		if (pl != null && pl.user != null && pl.user.username != null) {
			// Shows the first 10 characters of created_at with a space on each side. A created_at
			// shorter than 10 characters makes substring throw.
			holder.subTitleNewView.setText(" " + pl.created_at.substring(0, 10) + " ");
			holder.subTitleNewView.setVisibility(View.VISIBLE);
		} else {
			holder.subTitleNewView.setVisibility(View.GONE);
		}

		// With null or empty tracks the count line is hidden; 3 tracks shows "3 " followed by the
		// songs string.
		if (pl.tracks != null && pl.tracks.size() > 0) {
			holder.subTitleView.setText(pl.tracks.size() + " " + context.getResources().getString(R.string.songs));
			holder.subTitleView.setVisibility(View.VISIBLE);
		} else {
			holder.subTitleView.setVisibility(View.GONE);
		}

		// Artwork is set only for a non-empty URL, so a reused row with no URL keeps the image it
		// showed before.
		if (pl.artwork_url != null && !("").equals(pl.artwork_url)) {
			holder.logoView.setImageUrl(pl.artwork_url, imageLoader);
		}
		
		holder.downloadView.setVisibility(View.GONE);

		return v;
	}

	public static class ViewHolder {
		public TextView titleView;
		public TextView subTitleView;
		public TextView subTitleNewView;
		public ExtendedImageView logoView;
		public Button menuButton;
		public ImageView downloadView;
	}
}
