/*
 * Keeps a list of promoted apps in shared preferences as one JSON array. On read, it filters the
 * list down to apps that are neither the host package nor already installed. fetchApps asks
 * AdService to download a fresh list, and saveLocalApps stores a list. getLocalApps reads the
 * stored copy and calls fetchApps again when filtering leaves nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.app.ads.AdService;
import com.app.ads.Apps;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AdsHelper {

	public static boolean isAppInstalled(Context context, String pkgName) {

		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		// Flag 0 asks for installed applications with no extra flags; the loop is a linear,
		// exact-match scan of package names.
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(pkgName))
				return true;
		}
		return false;
	}

	public static void fetchApps(Context context) {
		ImageHelper.ensureCacheDir();
		Intent i = new Intent(context, AdService.class);
		i.setAction("ad_axtion");
		i.putExtra("type", "do_get_apps");
		i.putExtra("url", "http://apis.adnetwork.example/apps/apps.php");
		context.startService(i);
	}

	public static void saveLocalApps(Context context, ArrayList<Apps> array) {
		Gson gson = new Gson();
		// The whole list becomes one JSON array string that replaces any earlier value under the
		// same key.
		String jsonObj = gson.toJson(array);
		storeLocalAdData(context, jsonObj);

	}

	private static void storeLocalAdData(Context context, String data) {
		PrefsStore.getInstance(context).putString(
				"local_ad_data", data);
	}

	private static String readLocalAdData(Context context) {
		return PrefsStore.getInstance(context).getString(
				"local_ad_data", "");
	}

	public static ArrayList<Apps> getLocalApps(Context context) {

		ArrayList<Apps> array = new ArrayList<Apps>();
		String json = readLocalAdData(context);
		// The empty string is the read default, so when nothing has been stored nothing is parsed,
		// no fetch is triggered and an empty list is returned.
		if (!json.equals("")) {

			JsonParser jsonParser = new JsonParser();
			JsonArray jsArray = jsonParser.parse(json).getAsJsonArray();

			Gson gson = new Gson();
			for (int i = 0; i < jsArray.size(); i++) {

				Apps app = gson.fromJson(jsArray.get(i), Apps.class);
				if (!app.pkg.equals(context.getPackageName())
						&& !isAppInstalled(context, app.pkg))
					array.add(app);

			}

			// If three stored apps are all installed, the list ends empty and a new download is
			// requested; this call still returns the empty list.
			if(array.size()==0){
				fetchApps(context);
			}
		
			

		}

		return array;
	}

}
