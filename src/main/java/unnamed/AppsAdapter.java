/*
 * Binds promoted-app records to rows built from banner_item, each showing a banner, icon, title
 * and description. Rows are recycled through a ViewHolder kept as the view tag. The button reads
 * Open or Install depending on whether the package is installed. Tapping the row or the button
 * launches the app, or opens its store page through openMarket. Titles and descriptions are
 * localized by matching the device's two-letter language against each app's langCodes.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ads.Apps;
import com.app.ads.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AppsAdapter extends BaseAdapter {
	ArrayList<Apps> apps;
	Context context;

	int index = 0;
	LayoutInflater inflater;
	String locale;

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	/**
	 * Held as a field but reassigned on every isInstalled call, so no state carries between calls.
	 */
	Iterator installedApps;

	public boolean isInstalled(String appPackage) {
		installedApps = context.getPackageManager()
				.getInstalledApplications(0).iterator();
		while (installedApps.hasNext()) {
			ApplicationInfo installedApp = (ApplicationInfo) installedApps
					.next();
			if (installedApp.packageName.equals(appPackage))
				return true;
		}
		return false;
	}

	public AppsAdapter(Context _context, ArrayList<Apps> _apps) {
		context = _context;
		apps = _apps;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps only the first two characters, so "en_US" becomes "en" and can later be matched by
		// prefix against language codes.
		locale = context.getResources().getConfiguration().locale.toString();
		if (locale.length() > 2)
			locale = locale.substring(0, 2);

		Logger.log("loc " + locale);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	public Apps getApp(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Logger.log("position " + position + " count" + getCount());

		View rowView = convertView;

		final int width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 3 - 12;

		// reuse views
		if (rowView == null) {
			// With a non-null root and no attach flag, inflate attaches the layout to the new
			// LinearLayout and returns that LinearLayout, so rowView is the wrapper and the
			// lookups below search inside it.
			rowView = inflater.inflate(R.layout.banner_item, new LinearLayout(
					context));
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.banner = (ImageView) rowView.findViewById(R.id.banner);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.description = (TextView) rowView.findViewById(R.id.desc);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.installButton = (Button) rowView
					.findViewById(R.id.btn_install);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Installation is checked on every bind, not only on inflation, so a recycled row always
		// gets the label and listeners for its current position.
		if (isInstalled(getApp(position).pkg)) {
			holder.installButton.setText(context.getString(R.string.open));

			holder.installButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// getLaunchIntentForPackage returns null when the package has no launchable
					// activity; then the store page is shown instead. NEW_TASK starts the app in
					// its own task.
					Intent launch = context.getPackageManager()
							.getLaunchIntentForPackage(
									getApp(position).pkg);
					if (launch != null) {
						launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launch);
					} else {
						openMarket(getApp(position));
					}
					
					
					
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					

					Intent launch = context.getPackageManager()
							.getLaunchIntentForPackage(
									getApp(position).pkg);
					if (launch != null) {
						launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launch);
					} else {
						openMarket(getApp(position));
					}
					
					
				}
			});

		} else if (!isInstalled(getApp(position).pkg)) {
			holder.installButton.setText(context
					.getString(R.string.install_app));

			holder.installButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					openMarket(getApp(position));
					
					
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					openMarket(getApp(position));
					
					
				}
			});

		}
		
		
		

		// Images and text are set only when a banner link exists; other rows keep whatever their
		// views held when inflated or last bound.
		if (getApp(position).banner != null) {

			if (getApp(position) != null) {

				// Backslashes are stripped from the link before it is used both as the download
				// URL and as input to URLUtil.guessFileName, which derives the cache file name.
				holder.banner
						.setImageBitmap(ImageHelper.loadImage(getApp(position).banner
								.replace("\\", ""), URLUtil.guessFileName(getApp(position).banner
								.replace("\\", ""), null, null), context));

			}

			holder.icon.setImageBitmap(ImageHelper.loadImage(getApp(position).logoLink
					.replace("\\", ""), URLUtil.guessFileName(getApp(position).logoLink.replace("\\", ""), null, null), context));
			

			boolean localed = false;
			int pos = 0;

			if (getApp(position).langCodes != null) {

				for (String loc : getApp(position).langCodes) {

					// The first code starting with the device language wins, and its index picks
					// from langAppDescs and langAppNames, so those lists must line up with
					// langCodes. For example, locale "de" with codes ["en", "de-DE"] gives pos 1.
					if (loc.startsWith(locale)) {

						pos = getApp(position).langCodes.indexOf(loc);
						localed = true;

						break;
					}
				}
			}

			if (localed) {
				holder.description.setText(getApp(position).langAppDescs.get(pos));
				holder.title.setText(getApp(position).langAppNames.get(pos));
			}

			else {
				holder.description.setText(getApp(position).description);
				holder.title.setText(getApp(position).name);

			}

			// Selected TextViews are the ones that run marquee scrolling when the layout enables
			// it.
			holder.description.setSelected(true);
			holder.title.setSelected(true);
		}
		// return rowview
		return rowView;
	}

	/**
	 * A market: URI is tried first; if no activity can handle it, ActivityNotFoundException leads
	 * to the Play web address, which a browser can open.
	 */
	private void openMarket(Apps app){
		
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+app.pkg)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="+app.pkg)));

		}

		
	}
	
	// view holder pattern
	static class ViewHolder {

		public TextView description;
		public ImageView banner;
		public TextView title;
		public ImageView icon;
		public Button installButton;

		private ViewHolder() {
		}

	}

}
