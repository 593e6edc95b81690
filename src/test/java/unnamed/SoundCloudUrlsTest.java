/*
 * Plain JUnit tests of the SoundCloudUrls builders. Pages are one-based and step by 20, so the
 * offset is (page - 1) * 20: page 3 gives 40, page 2 gives 20 and page 1 gives 0. The popular and
 * explore URLs keep that offset but request 100 items. A null or empty query gives no URL.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SoundCloudUrlsTest {

    @Test
    public void pagesAreOneBasedStepsOfMaxItems() {
        // The query is inserted as given, with no encoding of its space.
        assertTrue(SoundCloudUrls.getSearchUrl("a b", 3).endsWith("/search/sounds?q=a b&client_id=" + AppConfig.clientId + "&limit=20&offset=40"));
        assertTrue(SoundCloudUrls.getPlaylistsUrl("a", 2).endsWith("/playlists.json?q=a&client_id=" + AppConfig.clientId + "&limit=20&offset=20"));
        // popular and explore ask for 100 whatever the page size
        assertTrue(SoundCloudUrls.getPopularUrl(2).contains("/explore/Popular+Music?tag=out-of-experiment&limit=100&offset=20&"));
        assertTrue(SoundCloudUrls.getExploreUrl("Hip+Hop", 1).contains("/explore/Hip+Hop?tag=out-of-experiment&limit=100&offset=0&"));
        assertTrue(SoundCloudUrls.getSuggestUrl("a+b").contains("/search/suggest?q=a+b&"));
    }

    @Test
    public void noQueryNoUrl() {
        // Null and empty queries are each treated as missing.
        assertNull(SoundCloudUrls.getSearchUrl(null, 1));
        assertNull(SoundCloudUrls.getSearchUrl("", 1));
        assertNull(SoundCloudUrls.getPlaylistsUrl("", 1));
        assertNull(SoundCloudUrls.getExploreUrl(null, 1));
    }
}
