/*
 * Shows Suggestion entries as rows of query text and narrows them with a case-insensitive prefix
 * filter. suggestions is what the list displays, and allSuggestions is the source that every
 * filter pass reads. Both start as the same list object. addSuggestion inserts at the top of
 * suggestions, so the new entry reaches allSuggestions only while the two still share one list,
 * that is, until a non-empty filter result replaces suggestions.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Suggestion;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements
		Filterable {

	Context context;
	/**
	 * Replaced by the filter's result list when it is non-empty; getCount, getItem and getView all
	 * read it.
	 */
	ArrayList<Suggestion> suggestions;
	ArrayList<Suggestion> allSuggestions;

    int itemLayout = R.layout.player_list_item;

	Typeface typeface;

    ImageLoader imageLoader;
    LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getSuggestion(position);

	}

	/**
	 * A null list becomes a new empty list, and a null context falls back to App.appContext before
	 * the font asset, image loader and inflater are taken from it.
	 */
	public SuggestionAdapter(Context _context, int _mode, ArrayList<Suggestion> _suggestions) {
		context = _context;
		
		if (_suggestions != null)
			suggestions = _suggestions;
		else
			suggestions = new ArrayList<Suggestion>();
		allSuggestions = suggestions;

		
		if (context == null)
			context = App.appContext;
		
		// Fonts
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+ AppConfig.getFontName());

        imageLoader = RequestManager.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return suggestions.size();

	}

	public Suggestion getSuggestion(int _pos) {
		// A position at or past the end gives null instead of an exception.
		return suggestions.size() > _pos ? suggestions.get(_pos) : null;
	}

	public void addSuggestion(Suggestion _data) {
		// Index 0 puts the newest suggestion at the top of the displayed list.
		suggestions.add(0,_data);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int _pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppConfig.log("Suggestion gteVIew " + suggestions.get(position));
        convertView = inflater.inflate(R.layout.suggestion_row, new RelativeLayout(context));



             TextView title = (TextView) convertView
                    .findViewById(R.id.data);
	        title.setText(suggestions.get(position).query);


		return convertView;
	}

	private SuggestionFilter filter;


	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new SuggestionFilter();
		}
		return filter;
	}

	class SuggestionFilter extends Filter {

		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// We implement here the filter logic
			FilterResults results = new FilterResults();
			// An empty or null constraint returns allSuggestions itself, so publishing it makes
			// suggestions and allSuggestions the same list again, unless that list is empty.
			if (constraint == null || constraint.length() == 0) {
				// No filter implemented we return all the list
				results.values = allSuggestions;
				results.count = allSuggestions.size();
			}
			else {
				// We perform filtering operation
				List<Suggestion> matches = new ArrayList<Suggestion>();
				
				for (Suggestion p : allSuggestions) {
					// Both sides are upper-cased, so constraint "ro" keeps "Rock" and "ROAD" but
					// not "Metro", which only contains it.
					if (p.query.toUpperCase().startsWith(constraint.toString().toUpperCase()))
					{
						matches.add(p);
                    }
				}
				
				results.values = matches;
				results.count = matches.size();

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no matches, the current list is kept and only invalidated. A non-empty result
			// replaces suggestions; the next filtering pass starts again from the full list.
			if (results.count == 0) {
				notifyDataSetInvalidated();
			}
			else {
				suggestions = (ArrayList<Suggestion>) results.values;
				notifyDataSetChanged();
			}
			
		}


	}
}
