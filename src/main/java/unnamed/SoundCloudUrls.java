/*
 * Builds request URLs for the SoundCloud API by filling fixed format strings with a query or
 * category, the client id, a page size and an offset. Pages are 1-based and become offsets as
 * (page - 1) * pageSize.
 */
package unnamed;

public class SoundCloudUrls {

	private static String searchUrlFormat;
	private static String playlistsUrlFormat;
	private static String popularUrlFormat;
	private static String exploreUrlFormat;
	private static String tracksUrlFormat;
	private static String trackUrlFormat;

	static {
		searchUrlFormat = "https://api.soundcloud.com/search/sounds?q=%s&client_id=%s&limit=%s&offset=%s";

		playlistsUrlFormat = "http://api.soundcloud.com/playlists.json?q=%s&client_id=%s&limit=%s&offset=%s";

		popularUrlFormat = "https://api-v2.soundcloud.com/explore/Popular+Music?tag=out-of-experiment&limit=%s&offset=%s&l&client_id=%s";

		exploreUrlFormat = "https://api-v2.soundcloud.com/explore/%s?tag=out-of-experiment&limit=%s&offset=%s&l&client_id=%s";

		tracksUrlFormat = "http://api.soundcloud.com/tracks.json?genres=%s&client_id=%s&limit=%s&offset=%s";

		trackUrlFormat = "http://api.soundcloud.com/tracks/{1}.json?client_id={0}";

	}

	/**
	 * Page is 1-based: page 3 with pageSize 20 gives offset 40. The limit is fixed at 100 whatever
	 * pageSize is.
	 */
	public static String getPopularUrl(int page) {
		String url = String.format(popularUrlFormat,
				100, (page - 1) * AppConfig.pageSize, AppConfig.clientId);

		return url;
	}

	/**
	 * Works like getPopularUrl with the category placed first. A null or empty category returns
	 * null instead of a URL.
	 */
	public static String getExploreUrl(String catName, int page) {

		if (!TimeFormat.isNullOrEmpty(catName)) {

			String url = String.format(exploreUrlFormat,
					catName, 100, (page - 1) * AppConfig.pageSize, AppConfig.clientId);

			return url;

		} else {
			return null;
		}
	}

	/**
	 * Appends client_id as the first query parameter, so url must not already carry a query
	 * string.
	 */
	public static String addClientId(String url) {
		return url + "?client_id=" + AppConfig.clientId;
	}

	/**
	 * Here limit equals pageSize. With pageSize 20, page 1 asks for items 0 to 19 and page 2
	 * starts at offset 20. A null or empty query returns null.
	 */
	public static String getSearchUrl(String query, int page) {

		if (!TimeFormat.isNullOrEmpty(query)) {

			String url = String.format(searchUrlFormat, query, AppConfig.clientId, AppConfig.pageSize, (page - 1) * AppConfig.pageSize);
			return url;

		} else {
			return null;
		}
	}

	public static String getPlaylistsUrl(String query, int page) {

		if (!TimeFormat.isNullOrEmpty(query)) {

			String url = String.format(playlistsUrlFormat, query, AppConfig.clientId, AppConfig.pageSize, ((page - 1) * AppConfig.pageSize));
			return url;

		} else {
			return null;
		}
	}

	/**
	 * Always asks for 10 suggestions from offset 0. The query is concatenated as given, so a null
	 * query becomes the text "null".
	 */
	public static String getSuggestUrl(String query) {
		return "https://api.soundcloud.com/search/suggest?q=" + query
				+ "&highlight_mode=offsets&limit=10&offset=0&l&client_id=" + AppConfig.clientId;
	}

}
