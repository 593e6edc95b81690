/*
 * Lazily creates one Volley request queue plus an image loader with a small in-memory cache, and
 * returns the same pair on every call. The context from the first getInstance call builds the
 * queue; later contexts are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static VolleyManager instance = null;

    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    private VolleyManager(Context context) {
	requestQueue = Volley.newRequestQueue(context);
	imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

	    // sizeOf is not overridden, so the limit counts entries: at most ten bitmaps, with the
	    // least recently used evicted first.
	    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

	    @Override
	    public void putBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	    }

	    @Override
	    public Bitmap getBitmap(String key) {
		return cache.get(key);
	    }
	});
    }

    public static VolleyManager getInstance(Context context) {
	if (instance == null) {
	    instance = new VolleyManager(context);
	}
	return instance;
    }

    public RequestQueue getRequestQueue() {
	return requestQueue;
    }

    public ImageLoader getImageLoader() {
	return imageLoader;
    }
}
